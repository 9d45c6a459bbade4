/*
 * Declares the write side of a registry client: saving and deleting businesses, services, bindings
 * and tModels, and managing assertions between them. Save calls take arrays of entries and return
 * a Businesses, Services, Bindings or TModels collection. Delete calls take arrays of keys and
 * return nothing. discardAuthorization is the counterpart of getAuthorization. The assertion calls
 * add, delete, read or replace Assertion arrays, and getAssertionStatusReport selects statuses by
 * a completion status string.
 */
package electric.uddi.util;

import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.Businesses;
import electric.uddi.Registered;
import electric.uddi.Service;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModels;
import electric.uddi.UDDIException;

/**
 * Publishing operations of a UDDI registry. Every call except getAuthorization takes an
 * Authorization, such as the one getAuthorization returns, and every call takes the generic
 * version string. All report failure as UDDIException.
 */
public interface IPublish
{
   public Businesses saveBusinesses( Business[] businesses, Authorization authorization, String generic ) throws UDDIException;

   /**
    * Overloads the Business[] form by uploadRegister; the two differ only in parameter type.
    */
   public Businesses saveBusinesses( String[] uploadRegisters, Authorization authorization, String generic ) throws UDDIException;
   
   /**
    * Takes keys, not Business objects, and returns nothing, so callers learn of a failure only
    * through UDDIException.
    */
   public void deleteBusinesses( String[] businessKeys, Authorization authorization, String generic ) throws UDDIException; 
   
   public Services saveServices( Service[] services, Authorization authorization, String generic ) throws UDDIException;
   
   public void deleteServices( String[]serviceKeys, Authorization authorization, String generic ) throws UDDIException;
   
   public Bindings saveBindings( Binding[] bindings, Authorization authorization, String generic ) throws UDDIException;
   
   public void deleteBindings( String[] bindingKeys, Authorization authorization, String generic ) throws UDDIException;

   public TModels saveTModels( TModel[] tModels, Authorization authorization, String generic ) throws UDDIException;
   
   /**
    * Pairs with the TModel[] form in the same way that the two saveBusinesses forms pair.
    */
   public TModels saveTModels( String[]  uploadRegisters, Authorization authorization, String generic ) throws UDDIException;
   
   public void deleteTModels( String[] tModelKeys, Authorization authorization, String generic ) throws UDDIException;
  
   public Authorization getAuthorization( String userID, String cred, String generic )throws UDDIException;
   
   public void discardAuthorization( Authorization authorization, String generic ) throws UDDIException;
   
   public Registered getRegistered( Authorization authorization, String generic ) throws UDDIException;
   
   public void addAssertions( Assertion[] assertions, Authorization authorization, String generic )throws UDDIException;
   
   public void deleteAssertions( Assertion[] assertions, Authorization authorization, String generic )throws UDDIException;
   
   public Assertion[] getAssertions( Authorization authorization, String generic ) throws UDDIException;
   
   /**
    * Returns an Assertion array, unlike addAssertions and deleteAssertions, which return nothing.
    */
   public Assertion[] setAssertions( Assertion[] assertions, Authorization authorization, String generic ) throws UDDIException;

   /**
    * The interface passes completionStatus as a plain string and does not limit its values.
    */
   public AssertionStatus[] getAssertionStatusReport( String completionStatus, Authorization authorization, String generic ) throws UDDIException;
}
