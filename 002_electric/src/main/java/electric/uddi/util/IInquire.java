/*
 * Declares the query side of a registry client: searches that take criteria plus a Qualifier, and
 * lookups that take arrays of keys and no Qualifier. Business, service and tModel searches are
 * overloaded by criterion type: a single name, Identifier[], Category[] or DiscoveryURL[]. Service
 * searches are scoped by a businessKey and binding searches by a serviceKey, so a caller can walk
 * from a business down to its bindings. IInquireHolder gives callers access to an implementation.
 */
package electric.uddi.util;

import electric.uddi.Bindings;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;

/**
 * Inquiry operations of a UDDI registry. The find methods return info lists. The get methods
 * return full entries for the given keys. Every call takes the generic version and reports failure
 * as UDDIException.
 */
public interface IInquire
{
   public BusinessInfos findBusinesses( String name, Qualifier qualifier, String generic ) throws UDDIException;
   
   /**
    * Has its own name because a String[] of names and a String[] of tModel keys would otherwise
    * share one signature.
    */
   public BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifier, String generic ) throws UDDIException;

   public BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier, String generic ) throws UDDIException;

   public BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier, String generic ) throws UDDIException;

   public BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifier, String generic ) throws UDDIException;
   
   public BusinessInfos findBusinesses( DiscoveryURL[] discoverURLs, Qualifier qualifier, String generic ) throws UDDIException;
  
   public Businesses getBusinesses( String[] businessKeys, String generic ) throws UDDIException;

   /**
    * Takes the same key array as getBusinesses; the two differ only by name.
    */
   public Businesses getBusinessesExtended( String[] businessKeys, String generic ) throws UDDIException;

   /**
    * Takes one businessKey and one Identifier rather than arrays, unlike the other business
    * searches.
    */
   public RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier identifier, Qualifier  qualifier, String generic ) throws UDDIException;
   
   public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier, String generic ) throws UDDIException;
   
   public ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifier, String generic ) throws UDDIException;

   public ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifier, String generic ) throws UDDIException;

   public ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifier, String generic ) throws UDDIException;

   public Services getServices( String[] serviceKeys, String generic ) throws UDDIException;

   /**
    * Returns Bindings rather than an info list, and takes one serviceKey plus a tModelKeys array.
    */
   public Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier, String generic ) throws UDDIException;

   public Bindings getBindings( String[] bindingKeys,String generic ) throws UDDIException;

   public TModelInfos findTModels( String name, Qualifier qualifier, String generic ) throws UDDIException;

   public TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier, String generic ) throws UDDIException;
   
   public TModelInfos findTModels( Category[] categories, Qualifier qualifier, String generic ) throws UDDIException;
   
   public TModels getTModels( String[] tModelKeys, String generic ) throws UDDIException;
}
