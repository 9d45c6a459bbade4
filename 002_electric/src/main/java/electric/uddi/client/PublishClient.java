/*
 * Sends UDDI publishing requests to a registry over SOAP/HTTP and turns the replies into typed
 * objects. Each request method creates a LiteralWriter whose root element names the operation and
 * writes the request body into it. Most methods write the Authorization first, while
 * getAuthorization sends userID and cred attributes instead. The request goes through invoke to
 * the shared UDDIClient, together with a SOAPHTTPReference fixed at construction. Any reply list
 * is read back into arrays or wrapper collections. UDDIExceptions pass through unchanged,
 * IOExceptions are rewrapped with the caller's generic, and element classes for parsing are
 * resolved lazily into static fields shared by every instance.
 */
package electric.uddi.client;

import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.Businesses;
import electric.uddi.IUDDIConstants;
import electric.uddi.Registered;
import electric.uddi.Service;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.util.IPublish;
import electric.uddi.util.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Implementing IUDDIConstants lets the class use error codes such as E_invalidCompletionStatus
 * without qualification.
 */
public final class PublishClient implements IPublish, IUDDIConstants {

    /**
     * Owned by the caller and used for every request; it performs the exchange and raises
     * UDDIExceptions for faults.
     */
    private UDDIClient    client;
    private SOAPReference reference;

    public PublishClient( UDDIClient client, XURL xurl )
    {
        this.client = client;
        // Built once, so every operation on this instance goes to the same endpoint; to target
        // another registry, create another PublishClient.
        reference = new SOAPHTTPReference( xurl );
    }

    /**
     * Every operation funnels through here, so the generic version the caller supplies is what the
     * UDDIClient sends and attaches to any fault it raises.
     */
    private IReader invoke( IWriter out, String generic )
        throws UDDIException
    {
        return client.invoke( reference, out, generic );
    }

    /**
     * The reply is read as a list of Business elements and wrapped in Businesses, so the caller
     * receives the registry's version of each saved record, not the array it passed in.
     */
    public Businesses saveBusinesses( Business[] businesses, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_business" );

            authorization.write( out );
            for ( int i = 0; i < businesses.length; i++ )
            {
                // Each business is written with both flags set to true; what the flags select is
                // decided inside Business.write.
                businesses[i].write( out, true, true );
            }

            IReader in = invoke( out, generic );
            // On first use businessClass is null, so classForName resolves it and the assignment
            // caches it; later calls in any instance reuse the cached Class.
            Business[] list = (Business[])UDDIUtil.readList( in, businessClass == null ? (businessClass = classForName( "electric.uddi.Business" )) : businessClass );
            return new Businesses( list );
        }
        catch ( UDDIException e )
        {
            // This clause comes ahead of the IOException clause, so a registry fault reaches the
            // caller unchanged, with its own message and generic.
            throw e;
        }
        catch ( IOException e )
        {
            // toString keeps the exception's class name as well as its message, so the cause stays
            // visible in the UDDIException text.
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This overload writes plain strings as uploadRegister elements in place of Business records.
     * The reply is parsed exactly as in the other overload.
     */
    public Businesses saveBusinesses( String[] uploadRegisters, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_business" );

            authorization.write( out );
            UDDIUtil.writeStringList( out, "uploadRegister", uploadRegisters );

            IReader in = invoke( out, generic );
            Business[] list = (Business[])UDDIUtil.readList( in, businessClass == null ? (businessClass = classForName( "electric.uddi.Business" )) : businessClass );
            return new Businesses( list );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * The reply is not read. Success means only that invoke returned without throwing.
     */
    public void deleteBusinesses( String[] businessKeys, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "delete_business" );

            authorization.write( out );
            // Each key becomes its own businessKey element, written after the authorization.
            UDDIUtil.writeStringList( out, "businessKey", businessKeys );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * Services are written one at a time with a single true flag, unlike businesses, which take
     * two. The reply is parsed into Service objects.
     */
    public Services saveServices( Service[] services, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_service" );

            authorization.write( out );
            for ( int i = 0; i < services.length; i++ )
            {
                services[i].write( out, true );
            }

            IReader in = invoke( out, generic );
            Service[] list = (Service[])UDDIUtil.readList( in, serviceClass == null ? (serviceClass = classForName( "electric.uddi.Service" )) : serviceClass );
            return new Services( list );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    public void deleteServices( String[] servicesKeys, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "delete_service" );

            authorization.write( out );
            UDDIUtil.writeStringList( out, "serviceKey", servicesKeys );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * Bindings and tModels are written through UDDIUtil.writeList rather than an explicit loop, so
     * each element's own serialization decides the output.
     */
    public Bindings saveBindings( Binding[] bindings, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_binding" );

            authorization.write( out );
            UDDIUtil.writeList( out, bindings );

            IReader in = invoke( out, generic );
            Binding[] list = (Binding[])UDDIUtil.readList( in, bindingClass == null ? (bindingClass = classForName( "electric.uddi.Binding" )) : bindingClass );
            return new Bindings( list );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This follows the same pattern as the other deletes, writing one bindingKey element per key
     * and ignoring the reply body.
     */
    public void deleteBindings( String[] bindingKeys, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "delete_binding" );

            authorization.write( out );
            UDDIUtil.writeStringList( out, "bindingKey", bindingKeys );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * The reply is read back as TModel elements, so keys assigned by the registry show up in the
     * returned TModels.
     */
    public TModels saveTModels( TModel[] tModels, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_tModel" );

            authorization.write( out );
            UDDIUtil.writeList( out, tModels );

            IReader in = invoke( out, generic );
            TModel[] tModelList = (TModel[])UDDIUtil.readList( in, tModelClass == null ? (tModelClass = classForName( "electric.uddi.TModel" )) : tModelClass );
            return new TModels( tModelList );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This is the tModel counterpart of the uploadRegister overload for businesses.
     */
    public TModels saveTModels( String[] uploadRegisters, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "save_tModel" );

            authorization.write( out );
            UDDIUtil.writeStringList( out, "uploadRegister", uploadRegisters );

            IReader in = invoke( out, generic );
            TModel[] list = (TModel[])UDDIUtil.readList( in, tModelClass == null ? (tModelClass = classForName( "electric.uddi.TModel" )) : tModelClass );
            return new TModels( list );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    public void deleteTModels( String[] tModelKeys, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "delete_tModel" );

            authorization.write( out );
            UDDIUtil.writeStringList( out, "tModelKey", tModelKeys );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This is the only call that needs no Authorization. The user ID and credential go as
     * attributes on the get_authToken element, and the token it returns is what the other calls
     * pass back.
     */
    public Authorization getAuthorization( String userID, String cred, String generic )
        throws UDDIException
    {
        try
        {
            IWriter out = new LiteralWriter( "get_authToken" );

            out.writeAttribute( "userID", userID );
            out.writeAttribute( "cred", cred );

            IReader in = invoke( out, generic );
            Authorization authorization = new Authorization();
            // The token is read from the authInfo child of the reply into a new Authorization.
            authorization.read( in.getReader( "authInfo" ) );
            return authorization;
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * After this call succeeds, the registry may reject the same token on later requests, so
     * callers should call getAuthorization again.
     */
    public void discardAuthorization( Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "discard_authToken" );

            authorization.write( out );
            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * The reply holds two separate lists, businessInfos and tModelInfos. Each is read through its
     * own child reader, and the two are combined into one Registered result.
     */
    public Registered getRegistered( Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "get_registeredInfo" );

            authorization.write( out );

            IReader in = invoke( out, generic );
            BusinessInfo[] businessInfoList = (BusinessInfo[])UDDIUtil.readList( in.getReader( "businessInfos" ), businessInfoClass == null ? (businessInfoClass = classForName( "electric.uddi.BusinessInfo" )) : businessInfoClass );
            TModelInfo[] tModelInfoList = (TModelInfo[])UDDIUtil.readList( in.getReader( "tModelInfos" ), tModelInfoClass == null ? (tModelInfoClass = classForName( "electric.uddi.TModelInfo" )) : tModelInfoClass );

            return new Registered( businessInfoList, tModelInfoList );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This call only adds assertions. Compare setAssertions, which sends the full set and returns
     * what the registry now holds.
     */
    public void addAssertions( Assertion[] assertions, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "add_publisherAssertions" );

            authorization.write( out );
            UDDIUtil.writeList( out, assertions );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * The assertions to remove are sent as whole Assertion elements, not as keys.
     */
    public void deleteAssertions( Assertion[] assertions, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "delete_publisherAssertions" );

            authorization.write( out );
            UDDIUtil.writeList( out, assertions );

            invoke( out, generic );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This returns the array directly rather than a wrapper type. The same cached assertionClass
     * is shared with setAssertions.
     */
    public Assertion[] getAssertions( Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "get_publisherAssertions" );

            authorization.write( out );

            IReader in = invoke( out, generic );
            return (Assertion[])UDDIUtil.readList( in, assertionClass == null ? (assertionClass = classForName( "electric.uddi.Assertion" )) : assertionClass );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * The whole given list is sent, and the reply is parsed as the registry's resulting assertion
     * list.
     */
    public Assertion[] setAssertions( Assertion[] assertions, Authorization authorization, String generic )
        throws UDDIException
    {
        try
        {
            LiteralWriter out = new LiteralWriter( "set_publisherAssertions" );

            authorization.write( out );
            UDDIUtil.writeList( out, assertions );

            IReader in = invoke( out, generic );
            return (Assertion[])UDDIUtil.readList( in, assertionClass == null ? (assertionClass = classForName( "electric.uddi.Assertion" )) : assertionClass );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    public AssertionStatus[] getAssertionStatusReport( String completionStatus, Authorization authorization, String generic )
        throws UDDIException
    {
        // Validation happens before any writer is created, so an invalid status fails locally with
        // E_invalidCompletionStatus and no request is sent.
        if ( !AssertionStatus.isValidStatus( completionStatus ) )
        {
            throw new UDDIException( E_invalidCompletionStatus, generic );
        }

        try
        {
            IWriter out = new LiteralWriter( "get_assertionStatusReport" );

            authorization.write( out );
            // When completionStatus is null and has passed validation, the completionStatus
            // element is left out of the request.
            if ( completionStatus != null )
            {
                out.writeString( "completionStatus", completionStatus );
            }

            IReader in = invoke( out, generic );
            return (AssertionStatus[])UDDIUtil.readList( in, assertionStatusClass == null ? (assertionStatusClass = classForName( "electric.uddi.AssertionStatus" )) : assertionStatusClass );
        }
        catch ( UDDIException e )
        {
            throw e;
        }
        catch ( IOException e )
        {
            throw new UDDIException( e.toString(), generic );
        }
    }

    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError, which is unchecked.
     * That lets the lazy lookups sit inside expressions with no try block of their own.
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // Only the lookup's message is carried over, so the Error names the class that could
            // not be loaded.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    // lazily resolved element classes for the lists read from responses
    static Class businessClass;
    /**
     * Like businessClass, each of these fields starts as null and is filled on the first call that
     * reads its element type. After that it keeps the resolved Class for as long as the class
     * stays loaded.
     */
    static Class serviceClass;
    static Class bindingClass;
    static Class tModelClass;
    static Class businessInfoClass;
    static Class tModelInfoClass;
    static Class assertionClass;
    /**
     * This field is used only by getAssertionStatusReport. It is filled only after a request
     * passes validation and the registry replies.
     */
    static Class assertionStatusClass;
}
