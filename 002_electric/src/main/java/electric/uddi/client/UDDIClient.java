package electric.uddi.client;

import electric.registry.Registry;
import electric.server.Servers;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IUDDI;
import electric.uddi.IUDDIConstants;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.Service;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.util.IInquire;
import electric.uddi.util.IInquireHolder;
import electric.uddi.util.IPublish;
import electric.uddi.util.IPublishHolder;
import electric.uddi.util.UDDIUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;

/*
 *  A simple UDDI client.
 */

public final class UDDIClient implements IUDDI, IUDDIConstants, ISOAPConstants
{
    private String inquireURL;
    private String publishURL;
    private String user;
    private String password;
    private IInquire inquire;
    private IPublish publish;
    private Authorization authorization;
    private Context context;
    
    /**
     * Constructs a UDDI client to be used on inquire uddi operations.
     *
     * @param inquireURL the inquire uddi node URL
     */
    
    public UDDIClient( String inquireURL )
	throws UDDIException
    {
	this( inquireURL, new Context() );
    }
  
    public UDDIClient( String inquireURL, Context context )
	throws UDDIException
    {
	// This creates an inquire-only client. It has no publish URL and no credentials, so any
	// publish call fails.
	this( inquireURL, null, null, null, context );
    }
   
    /**
     * Constructs a UDDI client to be used on both inquire and publish uddi operations.
     *
     * @param inquireURL the inquire uddi node URL
     * @param publishURL the publish uddi node URL
     * @param user the user id
     * @param password the user password
     */
       
    public UDDIClient( String inquireURL, String publishURL, String user, String password )
	throws UDDIException
    {
	this( inquireURL, publishURL, user, password, new Context() );
    }
    
    /**
     * The context is stored before the URLs are set, and it is passed on every remote invoke. A
     * null URL leaves the matching inquire or publish target unset. In that case, calls that
     * depend on that target fail with a NullPointerException.
     */
    public UDDIClient( String inquireURL, String publishURL, String user, String password, Context context )
	throws UDDIException
    {
	this.context = context;
	// With a null inquire URL, no inquire target is created, and every find or get call on this
	// client will fail.
	if ( inquireURL != null )
	    setInquireURL( inquireURL );
	// With a null publish URL, no publish target is created. Any save, delete, assertion or
	// authorization call will then fail.
	if ( publishURL != null )
	    setPublishURL( publishURL );
	// The user and password are only stored here. No authorization is requested until the first
	// publish call needs one.
	this.user = user;
	this.password = password;
    }  
    
    
    private void setInquireURL( String inquireURL )
	throws UDDIException
    {
	this.inquireURL = inquireURL;
	try
	{
	    XURL xurl = new XURL( inquireURL );
	    
	    // lookup local first, otherwise call remotely
	    
	    String path = Servers.getLocalPath( xurl );
	    if( path != null )
	    {
		inquire = ((IInquireHolder)Registry.get( path )).getIInquire(); 
	    }
	    else
	    {
		// For any URL that no local server handles, requests go over SOAP through a client that
		// calls back into this object.
		inquire = new InquireClient( this, xurl );
	    }
	}
	catch( Exception e )
	{
	    // Failures while parsing the URL or looking it up are reported as a UDDIException that
	    // carries only the original message.
	    throw new UDDIException( e.getMessage(), "2.0" );
	}
    }

    
    public String getInquireURL()
    {
	return inquireURL;
    }

    
    private void setPublishURL( String publishURL )
	throws UDDIException
    {
	this.publishURL = publishURL;
	try
	{
	    XURL xurl = new XURL( publishURL );
	    
	    // lookup local first, otherwise call remotely
	    
	    String path = Servers.getLocalPath( xurl );
	    if( path != null )
	    {
		publish = ((IPublishHolder)Registry.get( path )).getIPublish(); 
	    }
	    else
	    {
		publish = new PublishClient( this, xurl );
	    }
	}
	catch( Exception e )
	{
	    throw new UDDIException( e.getMessage(), "2.0" );
	}
    }

    
    public String getPublishURL()
    {
	return publishURL;
    }
    

    public String getUser()
    {
	return user;
    }
    

    public String getPassword()
    {
	return password;
    }
    
    
    /**
     * Sends one UDDI request and turns the reply into a reader over the unwrapped body element.
     * The writer's content is wrapped for the given generic version, and that version is also
     * attached to any UDDIException raised here. The
     * reference is cast to SOAPHTTPReference, so only HTTP references work here; any other type
     * fails with a ClassCastException, which the generic catch below reports as a UDDIException.
     */
    IReader invoke( SOAPReference soapReference, IWriter writer, String generic )
	throws UDDIException
    {
	try
	{
	    SOAPMessage message = new SOAPMessage();
	    message.setDocument( UDDIUtil.wrap( writer, null, generic ) );
	    
	    if( Log.isLogging( SOAP_EVENT ) )
		Log.log( SOAP_EVENT, "request to "+soapReference+"\n"+message+"\n" );    
	    
	    // An empty quoted SOAPAction header is set on every request. It is added after the request
	    // is logged, so the logged message does not show it.
	    message.addMIMEHeader( "SOAPAction", "\"\"" );
	    message = ((SOAPHTTPReference)soapReference).invoke( message, context );
	    
	    if( Log.isLogging( SOAP_EVENT ) )
		Log.log( SOAP_EVENT, "response from "+soapReference+"\n"+message+"\n" );
	    // The body is unwrapped before the fault check because a fault reply also carries the
	    // element that the UDDIException is built from.
	    Element element = UDDIUtil.unwrap( message );
	    if ( message.isException() )
		throw new UDDIException( element, generic );
	    return new LiteralReader( element );
	}
	catch ( UDDIException e )
	{
	    throw e;
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	    throw new UDDIException( e, generic );
	}
    }


    /** 
     * The find_business message is used to locate information about one or more businesses.  
     *
     * @param name the name of the business to be located
     * @param qualifiers the set of qualifier select ordering and matching behavior
     * @return the a list of all registered businesses matching the specified name
     * @throws UDDIException if there is an error locating information about the businesses
     * @see IUDDIConstants
     */
	
    public BusinessInfos findBusinesses( String name, Qualifier qualifiers )
	throws UDDIException
    {
	// The single name is sent as a one-element array with version "1.0". In contrast,
	// findBusinessesByNames sends "2.0" for the same inquire call.
	return inquire.findBusinessesByNames( new String[]{name}, qualifiers, "1.0" );
    }


    public BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifiers )
	throws UDDIException
    {
	// This sends version "2.0", while the single-name overload sends "1.0" for the same request.
	return inquire.findBusinessesByNames( names, qualifiers, "2.0" );
    }
            
            
    public BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findBusinesses( identifiers, qualifiers, "1.0" );
    }


    public BusinessInfos findBusinesses( Category[] categories, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findBusinesses( categories, qualifiers, "1.0" );
    }


    public BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findBusinessesByTModelKeys( tModelKeys, qualifiers, "1.0" );
    }
                
    
    public BusinessInfos findBusinesses( DiscoveryURL[] discoveryURLs, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findBusinesses( discoveryURLs, qualifiers, "1.0" );
    }
    
    
    /**
     * The get_businessDetail message is used to get the full business information for one or more 
     * businesses. If one or more of the businesses cannot be provided, no data should be returned.
     *
     * @param businessKeys an array of businessKeys identifying the business to be retrieved
     * @return the business information
     * @throws UDDIException if there is an error retreiving the business
     */
	  
    public Businesses getBusinesses( String[] businessKeys )
	throws UDDIException
    {
	return inquire.getBusinesses( businessKeys, "1.0" );
    }
	
    
    /**
     * The get_businessDetail message is used to get the full business information for the given businessKey.
     *
     * @param businessKey a businessKey identifying the business to be retrieved
     * @return the business information
     * @throws UDDIException if there is an error retreiving the business
     */
	
    public Business getBusiness( String businessKey )
	throws UDDIException
    {
	// This expects the reply to hold at least one business. An empty list raises
	// ArrayIndexOutOfBoundsException instead of a UDDIException, and any extra entries are
	// ignored.
	return getBusinesses( new String[]{ businessKey } ).list[0];
    }


    /**
     * The get_businessDetailExt message is used to get the full business information
     * for one or more businesses. If one or more of the businesses cannot be provided, no data should be returned.
     *
     * @param businessKeys an array of businessKeys identifying the business to be retrieved
     * @return the extended business information
     * @throws UDDIException if there is an error retreiving the business
     */
                
    public Businesses getBusinessesExtended( String[] businessKeys )
	throws UDDIException
    {
	return inquire.getBusinessesExtended( businessKeys, "1.0" );
    }


    /**
     * The get_businessDetailExt message is used to get the extended business information
     * for the given businessKey.
     *
     * @param businessKey a businessKey identifying the business to be retrieved
     * @return the extended business information
     * @throws UDDIException if there is an error retreiving the business
     */
    
    public Business getBusinessExtended( String businessKey )
	throws UDDIException
    {
	// Like getBusiness, this takes the first entry and fails with an index error when the list is
	// empty.
	return getBusinessesExtended( new String[]{ businessKey } ).list[0];
    }


    /**
     * Save one or more new or updated businessEntity data records.  If a specified entity 
     * is new (there is no corresponding record), a business key is assigned. If the entity already exists 
     * and has a valid business key, the entry is replaced by the information in the new entity.  
     *
     * @param businesses an array of business entities to be saved
     * @return an updated set of business entities which were saved
     * @throws UDDIException if the existing business cannot be replaced or if the new business cannot be created
     */
  		    
    public Businesses saveBusinesses( Business[] businesses )
	throws UDDIException
    {
	// Every publish call first makes sure a cached authorization token exists, which may cost an
	// extra round trip on the first call.
	return publish.saveBusinesses( businesses, getAuthorization(), "1.0" );
    }
	
    
    /**
     * Save a new or updated businessEntity data record.  If the specified entity is new (there is no 
     * corresponding record), a business key is assigned. If the entity already exists and has a valid 
     * business key, the entry is replaced by the information in the new business entity.  
     *
     * @param business an business entity to be saved
     * @return an updated business entity which was saved
     * @throws UDDIException if the existing business cannot be replaced or if the new business cannot be created
     */
		    
    public Business saveBusiness( Business business )
	throws UDDIException
    {
	// Only the first entry of the saved list is returned. An empty reply raises an index error.
	return saveBusinesses( new Business[]{ business } ).list[0];  
    }
		    
		    
    /**
     * Save new or updated businessEntity data records based upon the supplied XML documents.
     *
     * @param businessDocuments an array of XML Documents
     * @return an updated set of business entities which were saved
     * @throws UDDIException if the existing document cannot be replaced or if the new Document cannot be created
     */
		    
    public Businesses saveBusinesses( String[] businessDocuments )
	throws UDDIException
    {
	return publish.saveBusinesses( businessDocuments, getAuthorization(), "1.0" );
    }
	
	
    /**
     * Save a new or updated businessEntity data record based upon the supplied XML document.
     *
     * @param businessDocument an XML Document
     * @return an updated business entity which was saved
     * @throws UDDIException if the existing document cannot be replaced or if the new Document cannot be created
     */
	
    public Business saveBusiness( String businessDocument )
	throws UDDIException
    {
	// The single document is sent as a one-element array, and only the first saved business is
	// returned.
	return saveBusinesses( new String[]{ businessDocument } ).list[0];
    }
	
		    
    /**
     * Delete one or more business data records based upon its business key. Note that this operation 
     * cannot be undone; if a passed business_key is not found or cannot be removed, no error is reported.
     *
     * @param businessKeys an array of businessKeys specifying the business data records to be deleted
     * @throws UDDIException if there is an error deleting the business(s)
     */
	
    public void deleteBusinesses( String[] businessKeys )
	throws UDDIException
    {
	publish.deleteBusinesses( businessKeys, getAuthorization(), "1.0" );
    }
		    
		    
    /**
     * Delete a single business data record based upon its business key. Note that this operation 
     * cannot be undone; if a passed business_key is not found or cannot be removed, no error is reported.
     * @param businessKey a businessKey specifying the business data record to be deleted
     * @throws UDDIException if there is an error deleting the business
     */
	
    public void deleteBusiness( String businessKey )
	throws UDDIException
    {
	// A single key is sent as a one-element array through the batch delete.
	deleteBusinesses( new String[]{ businessKey } );
    }


    /**
     * The find_relatedBusinesses message is used to locate information about organizations 
     * related to a particular business. Relationships include business partner relations where 
     * the business can be the source or destination within a UDDI registry.
     *
     * @param businessKey a specific businessKey 
     * @param keyedReference potentially narrowing the search by constraining to only the specified relationship type.
     * @return a list of related businesses (if any)
     * @throws UDDIException if there is an error
     */
    
    public RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier qualifiers )
	throws UDDIException
    {
	// Related-business lookup is sent with version "2.0".
	return inquire.findRelatedBusinesses( businessKey, keyedReference, qualifiers, "2.0" );
    }
                    

    /** 
     * The find_service message is used to locate businessService information.
     *
     * @param businessKey the key for the business whose services are to be located
     * @param name the name of the service to be located
     * @param qualifiers the set of qualifier elements that select ordering and matching behavior
     * @return a list of all services matching the specified name
     * @throws UDDIException if there is an error locating information about the services
     * @see IUDDIConstants
     */
                    
    public ServiceInfos findServices( String businessKey, String name, Qualifier qualifiers )
	throws UDDIException
    {
	// This wraps the single name in a one-element array and uses the same request as
	// findServicesByNames.
	return inquire.findServicesByNames( businessKey, new String[]{name}, qualifiers, "1.0" );
    }
                    
                    
    public ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findServicesByNames( businessKey, names, qualifiers, "1.0" );
    }
                    

    public ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findServices( businessKey, categories, qualifiers, "1.0" );
    }

    
    public ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findServicesByTModelKeys( businessKey, tModelKeys, qualifiers, "1.0" );
    }


    /**
     * The get_serviceDetail message is used to get the full information for one or more
     * businessService.  If one or more of the businesses cannot be provided, no data should be returned.
     *
     * @param serviceKeys an array of serviceKeys identifying the service to be retrieved
     * @return a list of services
     * @throws UDDIException if there is an error retreiving the services
     */
                  
    public Services getServices( String[] serviceKeys )
	throws UDDIException
    {
	return inquire.getServices( serviceKeys, "1.0" );
    }
	
    
    /**
     * The get_serviceDetail message is used to get the full information for the given service.
     *
     * @param serviceKey a serviceKey identifying the service to be retrieved
     * @return the service
     * @throws UDDIException if there is an error retreiving the service
     */

    public Service getService( String serviceKey )
	throws UDDIException
    {
	// This returns the first service in the reply. An empty reply raises an index error, not a
	// UDDIException.
	return getServices( new String[]{serviceKey} ).list[0];
    }
                            

    /**
     * Save one or more new or updated businessService data records accompanying a referenced
     * business entity.  If a specified service is new (there is no corresponding record), a service
     * key is assigned. If the service already exists and has a valid service key, the entry is
     * replaced by the information in the new service entity.
     *
     * @param services a set of businessService elements
     * @return a set of service entities which were saved
     * @throws UDDIException if there is an error saving the services
     */
		    
    public Services saveServices( Service[] services )
	throws UDDIException
    {
	return publish.saveServices( services, getAuthorization(), "1.0" );
    }
	
    
    /**
     * Save a new or updated businessService data record accompanying a referenced business entity.  
     * If the specified service is new (there is no corresponding record), a service key is assigned.
     * If the service already exists and has a valid service key, the entry is replaced by the 
     * information in the new service entity itself.
     *
     * @param service a business entity to be saved
     * @return the entity which was saved
     * @throws UDDIException if there is an error saving the service
     */
		    
    public Service saveService( Service service )
	throws UDDIException
    {
	// This returns the first saved service. An empty reply raises an index error.
	return saveServices( new Service[]{ service } ).list[0];  
    }
		    
		    
    /**
     * Delete one or more businessService data records selected based on their key values.  Note that this 
     * operation cannot be undone.  For a given key, if no match is found or if one is inhibited from being 
     * deleted via a policy, no error is reported.
     *
     * @param serviceKeys an array of service key elements
     * @throws UDDIException if there is an error deleting the services
     */
	
    public void deleteServices( String[] serviceKeys )
	throws UDDIException
    {
	publish.deleteServices( serviceKeys, getAuthorization(), "1.0" );
    }
		    
		    
    /**
     * Delete a businessService data record selected based on its key value.  Note that this operation 
     * cannot be undone.  If no match is found or if one is inhibited from being deleted via a policy,
     * no error is reported.
     *
     * @param serviceKey the service key element
     * @throws UDDIException if there is an error deleting the service
     */
	
    public void deleteService( String serviceKey )
	throws UDDIException
    {
	// A single key is sent as a one-element array through the batch delete.
	deleteServices( new String[]{ serviceKey } );
    }

  
    /**
     * The find_binding message is used to locate specific bindingTemplate information within a registry.
     * One or more bindingTemplate elements is returned with the bindingTemplates element container 
     * based on the input parameters.
     *
     * @param servicesKey a specific serviceKey 
     * @param tModelKeys a list of tmodelkeys to narrow search right to specific compatible services
     * @param qualifiers the set of qualifier elements that select ordering and matching behavior
     * @return a list of bindings
     * @throws UDDIException if there is an error retrieving the bindings
     * @see IUDDIConstants
     */
	
    public Bindings findBindings( String servicesKey, String[] tModelKeys, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findBindings( servicesKey, tModelKeys, qualifiers, "1.0" );
    }


    /**
     * The get_bindingDetail message is used to get the full information for one or more
     * bindingTemplate.  If one or more of the fully specified bindingTemplate structures cannot be provided, 
     * no data should be returned.
     *
     * @param bindingKeys an array of bindingKeys identifying the services to be retrieved
     * @return a list of bindings
     * @throws UDDIException if there is an error retreiving the bindings
     */
                  
    public Bindings getBindings( String[] bindingKeys )
	throws UDDIException
    {
	return inquire.getBindings( bindingKeys, "1.0" );
    }
    	
  
    /**
     * The get_bindingDetail message is used to get the full information for the binding.
     *
     * @param bindingKey a bindingKey identifying the binding to be retrieved
     * @return the bindings
     * @throws UDDIException if there is an error retreiving the bindings
     *
     */

    public Binding getBinding( String bindingKey )
	throws UDDIException
    {
	// This returns the first binding in the reply. An empty reply raises an index error.
	return getBindings( new String[]{ bindingKey } ).list[0];
    }
                         
		    
    /**
     * Save one or more new or updated bindingTemplate data records accompanying a referenced
     * businessService.  If a specified binding template is new (there is no corresponding record), 
     * a binding key is assigned. If the binding template already exists and has a valid binding key, 
     * the entry is replaced by the information in the new binding template.
     *
     * @param bindings a set of bindings to save
     * @return a set of bindings which were saved
     * @throws UDDIException if there is an error saving the bindings
     */

    public Bindings saveBindings( Binding[] bindings )
	throws UDDIException
    {
	return publish.saveBindings( bindings, getAuthorization(), "1.0" );
    }
		    
    
    /**
     * Save a new or updated bindingTemplate data record accompanying a referenced businessService.  
     * If the specified binding is new (there is no corresponding record), a binding key is assigned.
     * If the binding already exists and has a valid binding key, the entry is replaced by the 
     * information in the new binding template itself.
     *
     * @param binding a binding to be saved
     * @return the binding which was saved
     * @throws UDDIException if there is an error saving the binding
     */
	
    public Binding saveBinding( Binding binding )
	throws UDDIException
    {
	// This returns the first saved binding. An empty reply raises an index error.
	return saveBindings( new Binding[]{ binding } ).list[0];
    }

		
    /**
     * Delete one or more bindingTemplate data records accompanying a referenced business service. 
     * Note that this operation cannot be undone.  For a given key, if it is not found or if one is inhibited 
     * from being deleted via a policy, no error is reported.
     *
     * @param bindingKeys an array of binding key elements
     * @throws UDDIException if there is an error deleting the bindings
     */
	
    public void deleteBindings( String[] bindingKeys )
	throws UDDIException
    {
	publish.deleteBindings( bindingKeys, getAuthorization(), "1.0" );
    }
	
    
    /**
     * Delete a bindingTemplate data record accompanying a referenced business service. Note that this 
     * operation cannot be undone.  If it is not found or if one is inhibited from being deleted via a policy, 
     * no error is reported.
     *
     * @param bindingKey a binding key to select the block to delete
     * @throws UDDIException if there is an error deleting the binding
     */
	
    public void deleteBinding( String bindingKey )
	throws UDDIException
    {
	// A single key is sent as a one-element array through the batch delete.
	deleteBindings( new String[]{ bindingKey } );
    } 
	
	
    /** 
     * The find_tModel message is used to locate one or more tModel elements.
     *
     * @param name an approximate name
     * @param qualifiers the set of qualifier elements that select ordering and matching behavior
     * @return a list of tModelInfo elements
     * @throws UDDIException if there is an error retrieving the tModels
     * @see IUDDIConstants
     */

    public TModelInfos findTModels( String name, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findTModels( name, qualifiers, "1.0" );
    }


    public TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findTModels( identifiers, qualifiers, "1.0" );
    }


    public TModelInfos findTModels( Category[] categories, Qualifier qualifiers )
	throws UDDIException
    {
	return inquire.findTModels( categories, qualifiers, "1.0" );
    }
            
            
    /**
     * The get_tModelDetail message is used to get the full information for one or more tModel elements.
     *
     * @param tModelKeys a List of keys to the desired tModels
     * @return a list of tModels
     * @throws UDDIException if there is an error retreiving the tModels
     */
                  
    public TModels getTModels( String[] tModelKeys )
	throws UDDIException
    {
	return inquire.getTModels( tModelKeys, "1.0" );
    }
    
    
    /**
     * The get_tModelDetail message is used to get the full information for one tModel.
     *
     * @param tModelKey a key to the desired tModel
     * @return a tModel
     * @throws UDDIException if there is an error retreiving the tModel
     */
	
    public TModel getTModel( String tModelKey )
	throws UDDIException
    {
	// This returns the first tModel in the reply. An empty reply raises an index error.
	return getTModels( new String[]{ tModelKey } ).list[0];
    }
    

    /**
     * Save one or more new or updated tModel data records.  If a specified tModel is new 
     * (there is no corresponding record), a tModel key is assigned. If the tModel already exists and 
     * has a valid tModel key, the entry is replaced by the information in the new tModel.
     *
     * @param tModels a set of tModel entities
     * @return a set of tModels which were saved
     * @throws UDDIException if there is an error saving the tModels
     */
		    
    public TModels saveTModels( TModel[] tModels )
	throws UDDIException
    {
	return publish.saveTModels( tModels, getAuthorization(), "1.0" );
    }
	
    
    /**
     * Save a new or updated tModel data record.  If the specified entity is new (there is no 
     * corresponding record), a tModel key is assigned. If the entity already exists and 
     * has a valid TModel key, the entry is replaced by the information 
     * in the new tModel itself.
     *
     * @param tModel a tModel to be saved
     * @return the tModel which was saved
     * @throws UDDIException if there is an error saving the tModel
     */
		    
    public TModel saveTModel( TModel tModel )
	throws UDDIException
    {
	// This returns the first saved tModel. An empty reply raises an index error.
	return saveTModels( new TModel[]{ tModel } ).list[0];  
    }
			    
			    
    public TModels saveTModels( String[] tModelDocuments )
	throws UDDIException
    {
	return publish.saveTModels( tModelDocuments, getAuthorization(), "1.0" );
    }
	
	
    public TModel saveTModel( String tModelDocument )
	throws UDDIException
    {
	// The single document is sent as a one-element array, and only the first saved tModel is
	// returned.
	return saveTModels( new String[]{ tModelDocument } ).list[0];
    }
		    
		    
    /**
     * Delete one or more tModel data records selected based on the tModel key.  
     * Deletion is a process of hiding the record.  Note that this operation cannot be undone.  
     * If it is not found or if one is inhibited from being deleted via a policy, no error is reported.
     *
     * @param tModelKeys a list of keys that may have hidden child relationships
     * @throws UDDIException if there is an error deleting the tModels
     */
	
    public void deleteTModels( String[] tModelKeys )
	throws UDDIException
    {
	publish.deleteTModels( tModelKeys, getAuthorization(), "1.0" );
    }
		    
		    
    /**
     * Delete a tModel data record selected based on a tModel key.
     * Deletion is the process of placing a given tModel in a hidden state. 
     *
     * @param tModelKey a key to the tModel to be deleted
     * @throws UDDIException if there is an error deleting the tModel
     */
	
    public void deleteTModel( String tModelKey )
	throws UDDIException
    {
	// A single key is sent as a one-element array through the batch delete.
	deleteTModels( new String[]{ tModelKey } );
    } 
	

    /**
     * This message is used to obtain an authentication token for use in all subsequent messages that 
     * require authentication.
     *
     * @param userId the id of the user
     * @param password the password
     * @return an Authorization object which is used for all further calls
     * @throws UDDIException if the id or password values are not valid
     */
	
    public Authorization getAuthorization( String userId, String password )
	throws UDDIException
    {
	// An authorization is requested only when a non-empty user id and a non-null password are
	// given. Otherwise the call fails locally with error code 10120 and never reaches the publish
	// node. An empty password is still sent on.
	if ( userId != null && !userId.equals( "" ) && password != null )
	{
	    return publish.getAuthorization( userId, password , "1.0" );
	}
	else
	{
	    throw new UDDIException( E_authTokenRequired );
	}
    }
    
    /**
     * Gets the authorization token once, using the user and password given at construction, and
     * caches it for every later publish call. If the first attempt throws, nothing is cached, and
     * the next publish call tries again.
     */
    private Authorization getAuthorization()
	    throws UDDIException
    {
	if ( authorization == null )
	{
	    authorization = getAuthorization( user, password );
	}
	return authorization;
    }

	
    /**
     * This message is used to discard/release an authentication token as obtained with 
     * a get_authAuthorization message or authentication token issued as a result of a new account 
     * registration when the operator is enabled for self-issued authentication token support.
     *
     * @throws UDDIException if the operator does not support self-issued authentication or does not support the concept of discarding an authorization
     */
	
    public void discardAuthorization()
	    throws UDDIException
    {
	// The token sent is the cached one. If no token is cached yet, one is requested first just so
	// it can be discarded. The next publish call logs in again.
	publish.discardAuthorization( getAuthorization(), "1.0" );
	authorization = null;
    }


    /**
     * This message is used to get all the entries that were previously added by the requestor.
     *
     * @return information about all entries belonging to the requestor
     * @throws UDDIException if there is an error getting the entries
     */
	
    public Registered getRegistered()
	throws UDDIException
    {
	return publish.getRegistered( getAuthorization(), "1.0" );
    }


    /**
     * All assertion operations are sent with version "2.0" and use the cached authorization token.
     */
    public void addAssertions( Assertion[] assertions )
	    throws UDDIException
    {
	publish.addAssertions( assertions, getAuthorization(), "2.0" );
    }
    
    public void deleteAssertions( Assertion[] assertions )
	throws UDDIException
    {
	publish.deleteAssertions( assertions, getAuthorization(), "2.0" );
    }

    public Assertion[] getAssertions()
	throws UDDIException
    {
	return publish.getAssertions( getAuthorization(), "2.0" );
    }

    public Assertion[] setAssertions( Assertion[] assertions )
	throws UDDIException
    {
	return publish.setAssertions( assertions, getAuthorization(), "2.0" );
    }

    public AssertionStatus[] getAssertionStatusReport( String completionStatus )
	throws UDDIException
    {
	return publish.getAssertionStatusReport( completionStatus, getAuthorization(), "2.0" );
    }
}
