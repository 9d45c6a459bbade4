/*
 * Stand-in for a UDDI registry server, which is outside this code: publishes the in-memory
 * UDDIRegistry for SOAP/HTTP clients and for clients in the same JVM.
 */
package stubs.uddi;

import electric.proxy.IReference;
import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.uddi.Assertion;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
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
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Publishes a UDDIRegistry. Published in the registry, it answers the UDDI v1/v2 SOAP messages
 * that InquireClient and PublishClient send, reading and writing them with the model classes'
 * own read and write; a UDDIClient in the same JVM gets the UDDIRegistry itself through the two
 * holder interfaces. It is an IService so that publishing leaves it unwrapped; it has no WSDL,
 * as UDDI messages are literal XML handled here.
 */
public final class UDDIService implements ISOAPHandler, IInquireHolder, IPublishHolder, IService, IUDDIConstants
{
	private UDDIRegistry registry;
	private Context context = new Context();

	public UDDIService( UDDIRegistry registry )
	{
		this.registry = registry;
	}

	public IInquire getIInquire()
	{
		return registry;
	}

	public IPublish getIPublish()
	{
		return registry;
	}

	public WSDL getWSDL()
	{
		return null;
	}

	public IReference getReference()
	{
		return null;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext( Context context )
	{
		this.context = context;
	}

	/**
	 * answers one UDDI request; a registry error comes back as a fault with its disposition report
	 */
	public SOAPMessage handle( SOAPMessage request )
	{
		Element root = UDDIUtil.unwrap( request );
		String generic = (root.getAttributeValue( "generic" ) == null) ? UDDI_V2 : root.getAttributeValue( "generic" );
		SOAPMessage response = new SOAPMessage();

		try
		{
			response.setDocument( UDDIUtil.wrap( answer( root.getName(), new LiteralReader( root ), generic ), DEFAULT_SITE_OPERATOR, generic ) );
		}
		catch ( UDDIException exception )
		{
			response.setException( exception );
		}
		catch ( Exception exception )
		{
			response.setException( new UDDIException( exception, generic ) );
		}

		return response;
	}

	private IWriter answer( String operation, IReader in, String generic ) throws Exception
	{
		Qualifier qualifier = new Qualifier();
		qualifier.read( in );

		// inquiry

		if ( operation.equals( "find_business" ) )
		{
			BusinessInfos infos;
			String[] names = UDDIUtil.getTexts( in, "name" );

			// Only the first search criterion present is used, in the order name, identifierBag,
			// categoryBag, tModelBag, discoveryURLs, and any others in the request are ignored
			// (find_service and find_tModel below pick one criterion the same way), whereas a
			// registry following the UDDI v2 standard combines all the criteria given with a
			// logical AND.
			if ( names.length > 0 )
				infos = registry.findBusinessesByNames( names, qualifier, generic );
			else if ( in.getReader( "identifierBag" ) != null )
				infos = registry.findBusinesses( Identifier.readList( in.getReader( "identifierBag" ) ), qualifier, generic );
			else if ( in.getReader( "categoryBag" ) != null )
				infos = registry.findBusinesses( Category.readList( in.getReader( "categoryBag" ) ), qualifier, generic );
			else if ( in.getReader( "tModelBag" ) != null )
				infos = registry.findBusinessesByTModelKeys( TModel.readKeyList( in.getReader( "tModelBag" ) ), qualifier, generic );
			else
				infos = registry.findBusinesses( DiscoveryURL.readList( in.getReader( "discoveryURLs" ) ), qualifier, generic );

			return writeList( "businessList", "businessInfos", infos.list, infos.truncated );
		}

		if ( operation.equals( "get_businessDetail" ) || operation.equals( "get_businessDetailExt" ) )
			return writeBusinesses( operation.equals( "get_businessDetail" ) ? "businessDetail" : "businessDetailExt", registry.getBusinesses( UDDIUtil.getTexts( in, "businessKey" ), generic ) );

		if ( operation.equals( "find_relatedBusinesses" ) )
		{
			Identifier identifier = null;

			if ( in.getReader( "keyedReference" ) != null )
			{
				identifier = new Identifier();
				identifier.read( in.getReader( "keyedReference" ) );
			}

			RelatedBusinessInfos infos = registry.findRelatedBusinesses( in.readString( "businessKey" ), identifier, qualifier, generic );
			return writeList( "relatedBusinessesList", "relatedBusinessInfos", infos.list, infos.truncated );
		}

		if ( operation.equals( "find_service" ) )
		{
			ServiceInfos infos;
			String businessKey = in.readAttributeValue( "businessKey" );
			String[] names = UDDIUtil.getTexts( in, "name" );

			if ( names.length > 0 )
				infos = registry.findServicesByNames( businessKey, names, qualifier, generic );
			else if ( in.getReader( "categoryBag" ) != null )
				infos = registry.findServices( businessKey, Category.readList( in.getReader( "categoryBag" ) ), qualifier, generic );
			else
				infos = registry.findServicesByTModelKeys( businessKey, TModel.readKeyList( in.getReader( "tModelBag" ) ), qualifier, generic );

			return writeList( "serviceList", "serviceInfos", infos.list, infos.truncated );
		}

		if ( operation.equals( "get_serviceDetail" ) )
			return writeServices( registry.getServices( UDDIUtil.getTexts( in, "serviceKey" ), generic ) );

		if ( operation.equals( "find_binding" ) )
			return writeList( "bindingDetail", null, registry.findBindings( in.readAttributeValue( "serviceKey" ), TModel.readKeyList( in.getReader( "tModelBag" ) ), qualifier, generic ).list, false );

		if ( operation.equals( "get_bindingDetail" ) )
			return writeList( "bindingDetail", null, registry.getBindings( UDDIUtil.getTexts( in, "bindingKey" ), generic ).list, false );

		if ( operation.equals( "find_tModel" ) )
		{
			TModelInfos infos;

			if ( in.getReader( "identifierBag" ) != null )
				infos = registry.findTModels( Identifier.readList( in.getReader( "identifierBag" ) ), qualifier, generic );
			else if ( in.getReader( "categoryBag" ) != null )
				infos = registry.findTModels( Category.readList( in.getReader( "categoryBag" ) ), qualifier, generic );
			else
				infos = registry.findTModels( in.readString( "name" ), qualifier, generic );

			return writeList( "tModelList", "tModelInfos", infos.list, infos.truncated );
		}

		if ( operation.equals( "get_tModelDetail" ) )
			return writeList( "tModelDetail", null, registry.getTModels( UDDIUtil.getTexts( in, "tModelKey" ), generic ).list, false );

		// publishing

		if ( operation.equals( "get_authToken" ) )
		{
			LiteralWriter reply = new LiteralWriter( "authToken" );
			registry.getAuthorization( in.readAttributeValue( "userID" ), in.readAttributeValue( "cred" ), generic ).write( reply );
			return reply;
		}

		Authorization authorization = new Authorization();

		if ( in.getReader( "authInfo" ) != null )
			authorization.read( in.getReader( "authInfo" ) );

		if ( operation.equals( "discard_authToken" ) )
			registry.discardAuthorization( authorization, generic );
		else if ( operation.equals( "save_business" ) )
		{
			String[] uploads = UDDIUtil.getTexts( in, "uploadRegister" );

			if ( uploads.length > 0 )
				return writeBusinesses( "businessDetail", registry.saveBusinesses( uploads, authorization, generic ) );
			else
				return writeBusinesses( "businessDetail", registry.saveBusinesses( (Business[])UDDIUtil.readList( in.getReaders( "businessEntity" ), Business.class ), authorization, generic ) );
		}
		else if ( operation.equals( "delete_business" ) )
			registry.deleteBusinesses( UDDIUtil.getTexts( in, "businessKey" ), authorization, generic );
		else if ( operation.equals( "save_service" ) )
			return writeServices( registry.saveServices( (Service[])UDDIUtil.readList( in.getReaders( "businessService" ), Service.class ), authorization, generic ) );
		else if ( operation.equals( "delete_service" ) )
			registry.deleteServices( UDDIUtil.getTexts( in, "serviceKey" ), authorization, generic );
		else if ( operation.equals( "save_binding" ) )
			return writeList( "bindingDetail", null, registry.saveBindings( (Binding[])UDDIUtil.readList( in.getReaders( "bindingTemplate" ), Binding.class ), authorization, generic ).list, false );
		else if ( operation.equals( "delete_binding" ) )
			registry.deleteBindings( UDDIUtil.getTexts( in, "bindingKey" ), authorization, generic );
		else if ( operation.equals( "save_tModel" ) )
		{
			String[] uploads = UDDIUtil.getTexts( in, "uploadRegister" );
			TModels tModels;

			if ( uploads.length > 0 )
				tModels = registry.saveTModels( uploads, authorization, generic );
			else
				tModels = registry.saveTModels( (TModel[])UDDIUtil.readList( in.getReaders( "tModel" ), TModel.class ), authorization, generic );

			return writeList( "tModelDetail", null, tModels.list, false );
		}
		else if ( operation.equals( "delete_tModel" ) )
			registry.deleteTModels( UDDIUtil.getTexts( in, "tModelKey" ), authorization, generic );
		else if ( operation.equals( "get_registeredInfo" ) )
		{
			Registered registered = registry.getRegistered( authorization, generic );
			LiteralWriter reply = new LiteralWriter( "registeredInfo" );
			UDDIUtil.writeList( reply, "businessInfos", registered.businessInfos );
			UDDIUtil.writeList( reply, "tModelInfos", registered.tModelInfos );
			return reply;
		}
		else if ( operation.equals( "add_publisherAssertions" ) )
			registry.addAssertions( readAssertions( in ), authorization, generic );
		else if ( operation.equals( "delete_publisherAssertions" ) )
			registry.deleteAssertions( readAssertions( in ), authorization, generic );
		else if ( operation.equals( "get_publisherAssertions" ) )
			return writeList( "publisherAssertions", null, registry.getAssertions( authorization, generic ), false );
		else if ( operation.equals( "set_publisherAssertions" ) )
			return writeList( "publisherAssertions", null, registry.setAssertions( readAssertions( in ), authorization, generic ), false );
		else if ( operation.equals( "get_assertionStatusReport" ) )
			return writeList( "assertionStatusReport", null, registry.getAssertionStatusReport( in.readString( "completionStatus" ), authorization, generic ), false );
		else
			throw new UDDIException( E_unsupported, generic );

		// the operations without a result answer with a success report
		return new LiteralWriter( UDDIException.newDispositionReport( E_success ) );
	}

	private static Assertion[] readAssertions( IReader in )
	{
		return (Assertion[])UDDIUtil.readList( in.getReaders( "publisherAssertion" ), Assertion.class );
	}

	/**
	 * writes the list in a root element, inside a child element called name unless name is null;
	 * the list element carries the truncated flag where the client reads it
	 */
	private static IWriter writeList( String root, String name, ISerializable[] list, boolean truncated ) throws IOException
	{
		LiteralWriter reply = new LiteralWriter( root );
		IWriter writer = reply;

		if ( name != null )
		{
			writer = reply.writeElement( name );
			writer.writeAttribute( "truncated", truncated ? "true" : "false" );
		}

		UDDIUtil.writeList( writer, list );
		return reply;
	}

	private static IWriter writeBusinesses( String root, Businesses businesses ) throws IOException
	{
		LiteralWriter reply = new LiteralWriter( root );

		for ( int i = 0; i < businesses.list.length; i++ )
			businesses.list[ i ].write( reply, true, false );

		return reply;
	}

	private static IWriter writeServices( Services services ) throws IOException
	{
		LiteralWriter reply = new LiteralWriter( "serviceDetail" );

		for ( int i = 0; i < services.list.length; i++ )
			services.list[ i ].write( reply, true );

		return reply;
	}
}
