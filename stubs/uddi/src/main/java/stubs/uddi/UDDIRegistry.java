/*
 * Stand-in for a UDDI registry server, which is outside this code: the in-memory registry that
 * UDDIService publishes and UDDIServer starts.
 */
package stubs.uddi;

import electric.uddi.Assertion;
import electric.uddi.AssertionStatus;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IUDDIConstants;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.RelatedBusinessInfo;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.Service;
import electric.uddi.ServiceInfo;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModelInfos;
import electric.uddi.TModelInstance;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.admin.User;
import electric.uddi.util.IInquire;
import electric.uddi.util.IPublish;
import electric.util.ArrayUtil;
import electric.util.BubbleSort;
import electric.util.IComparator;
import electric.util.INamed;
import electric.util.io.Streams;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.ISerializable;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

/**
 * An in-memory UDDI registry of businesses (with their services and binding templates), tModels
 * and publisher assertions. Publishers are the users and passwords it is given; they log in for
 * a token, and each may change only what it saved. Keys are assigned on the first save. Deleted
 * tModels are hidden from finds but can still be read, as in UDDI. Entries go in and out as
 * copies, so callers in the same JVM share nothing with the registry.
 */
public final class UDDIRegistry implements IInquire, IPublish, IUDDIConstants
{
	private Hashtable users = new Hashtable();    // name -> User
	private Hashtable tokens = new Hashtable();   // authInfo token -> User
	/**
	 * Entries exist only in these fields, so everything saved is lost with this object; a UDDI
	 * registry server keeps its entries across restarts.
	 */
	private Vector businesses = new Vector();     // Business, in the order first saved
	private Vector tModels = new Vector();        // TModel
	private Vector assertions = new Vector();     // Assertion, with the names of the users that made it

	/**
	 * @param passwords the password of each user name
	 */
	public UDDIRegistry( Properties passwords )
	{
		for ( Enumeration names = passwords.propertyNames(); names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			users.put( name, new User( name, passwords.getProperty( name ) ) );
		}
	}

	// ********** INQUIRE **********

	public BusinessInfos findBusinesses( String name, Qualifier qualifier, String version ) throws UDDIException
	{
		return findBusinessesByNames( new String[]{ name }, qualifier, version );
	}

	public synchronized BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < businesses.size(); i++ )
			if ( matchesName( ((Business)businesses.elementAt( i )).getName(), names, qualifier ) )
				found.addElement( businesses.elementAt( i ) );

		return businessInfos( found, qualifier );
	}

	public synchronized BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < businesses.size(); i++ )
			if ( contains( ((Business)businesses.elementAt( i )).getIdentifiers(), identifiers, true ) )
				found.addElement( businesses.elementAt( i ) );

		return businessInfos( found, qualifier );
	}

	public synchronized BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < businesses.size(); i++ )
			if ( contains( ((Business)businesses.elementAt( i )).getCategories(), categories, isOr( qualifier ) ) )
				found.addElement( businesses.elementAt( i ) );

		return businessInfos( found, qualifier );
	}

	public synchronized BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < businesses.size(); i++ )
		{
			Service[] services = ((Business)businesses.elementAt( i )).getServices();
			String[] keys = new String[ 0 ];

			for ( int j = 0; j < services.length; j++ )
				keys = (String[])ArrayUtil.addElements( keys, getTModelKeys( services[ j ].getBindings() ) );

			if ( contains( keys, tModelKeys, isOr( qualifier ) ) )
				found.addElement( businesses.elementAt( i ) );
		}

		return businessInfos( found, qualifier );
	}

	public synchronized BusinessInfos findBusinesses( DiscoveryURL[] discoveryURLs, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < businesses.size(); i++ )
			if ( contains( ((Business)businesses.elementAt( i )).getDiscoveryURLs(), discoveryURLs, true ) )
				found.addElement( businesses.elementAt( i ) );

		return businessInfos( found, qualifier );
	}

	public synchronized Businesses getBusinesses( String[] businessKeys, String version ) throws UDDIException
	{
		Business[] list = new Business[ businessKeys.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (Business)copy( getBusiness( businessKeys[ i ], version ), new Business() );

		return new Businesses( list );
	}

	public Businesses getBusinessesExtended( String[] businessKeys, String version ) throws UDDIException
	{
		// Extended details are the same as the plain ones in this stub, whereas UDDI's
		// get_businessDetailExt answers with businessEntityExt structures that can carry more.
		return getBusinesses( businessKeys, version );
	}

	/**
	 * the businesses tied to the given one by complete publisher assertions, optionally only by
	 * those with the given keyed reference
	 */
	public synchronized RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier identifier, Qualifier qualifier, String version ) throws UDDIException
	{
		getBusiness( businessKey, version );
		Vector found = new Vector();
		Hashtable infos = new Hashtable();

		for ( int i = 0; i < assertions.size(); i++ )
		{
			Assertion assertion = (Assertion)assertions.elementAt( i );
			String relatedKey = assertion.getRelatedKey( businessKey );

			if ( relatedKey == null || !assertion.matches( UDDI_STATUS_COMPLETE, new String[ 0 ], identifier ) )
				continue;

			RelatedBusinessInfo info = (RelatedBusinessInfo)infos.get( relatedKey );

			if ( info != null )
			{
				info.addRelationship( assertion.getKeyedReference() );
			}
			else
			{
				info = new RelatedBusinessInfo( getBusiness( relatedKey, version ), assertion.getKeyedReference() );
				infos.put( relatedKey, info );
				found.addElement( info );
			}
		}

		RelatedBusinessInfo[] list = (RelatedBusinessInfo[])select( found, RelatedBusinessInfo.class, qualifier );
		return new RelatedBusinessInfos( list, list.length < found.size() );
	}

	public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier, String version ) throws UDDIException
	{
		return findServicesByNames( businessKey, new String[]{ name }, qualifier, version );
	}

	public synchronized ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifier, String version ) throws UDDIException
	{
		Service[] services = getServices( businessKey, version );
		Vector found = new Vector();

		for ( int i = 0; i < services.length; i++ )
			if ( matchesName( services[ i ].getName(), names, qualifier ) )
				found.addElement( services[ i ] );

		return serviceInfos( found, qualifier );
	}

	public synchronized ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifier, String version ) throws UDDIException
	{
		Service[] services = getServices( businessKey, version );
		Vector found = new Vector();

		for ( int i = 0; i < services.length; i++ )
			if ( contains( services[ i ].getCategories(), categories, isOr( qualifier ) ) )
				found.addElement( services[ i ] );

		return serviceInfos( found, qualifier );
	}

	public synchronized ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifier, String version ) throws UDDIException
	{
		Service[] services = getServices( businessKey, version );
		Vector found = new Vector();

		for ( int i = 0; i < services.length; i++ )
			if ( contains( getTModelKeys( services[ i ].getBindings() ), tModelKeys, isOr( qualifier ) ) )
				found.addElement( services[ i ] );

		return serviceInfos( found, qualifier );
	}

	public synchronized Services getServices( String[] serviceKeys, String version ) throws UDDIException
	{
		Service[] list = new Service[ serviceKeys.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (Service)copy( getBusinessOfService( serviceKeys[ i ], version ).getService( serviceKeys[ i ] ), new Service() );

		return new Services( list );
	}

	public synchronized Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier, String version ) throws UDDIException
	{
		Binding[] bindings = getBusinessOfService( serviceKey, version ).getService( serviceKey ).getBindings();
		Vector found = new Vector();

		for ( int i = 0; i < bindings.length; i++ )
			if ( contains( getTModelKeys( new Binding[]{ bindings[ i ] } ), tModelKeys, isOr( qualifier ) ) )
				found.addElement( copy( bindings[ i ], new Binding() ) );

		return new Bindings( (Binding[])select( found, Binding.class, qualifier ) );
	}

	public synchronized Bindings getBindings( String[] bindingKeys, String version ) throws UDDIException
	{
		Binding[] list = new Binding[ bindingKeys.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (Binding)copy( getServiceOfBinding( bindingKeys[ i ], version ).getBinding( bindingKeys[ i ] ), new Binding() );

		return new Bindings( list );
	}

	public synchronized TModelInfos findTModels( String name, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < tModels.size(); i++ )
		{
			TModel tModel = (TModel)tModels.elementAt( i );

			if ( !tModel.isHidden() && matchesName( tModel.getName(), new String[]{ name }, qualifier ) )
				found.addElement( tModel );
		}

		return tModelInfos( found, qualifier );
	}

	public synchronized TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < tModels.size(); i++ )
		{
			TModel tModel = (TModel)tModels.elementAt( i );

			if ( !tModel.isHidden() && contains( tModel.getIdentifiers(), identifiers, true ) )
				found.addElement( tModel );
		}

		return tModelInfos( found, qualifier );
	}

	public synchronized TModelInfos findTModels( Category[] categories, Qualifier qualifier, String version ) throws UDDIException
	{
		Vector found = new Vector();

		for ( int i = 0; i < tModels.size(); i++ )
		{
			TModel tModel = (TModel)tModels.elementAt( i );

			if ( !tModel.isHidden() && contains( tModel.getCategories(), categories, isOr( qualifier ) ) )
				found.addElement( tModel );
		}

		return tModelInfos( found, qualifier );
	}

	public synchronized TModels getTModels( String[] tModelKeys, String version ) throws UDDIException
	{
		TModel[] list = new TModel[ tModelKeys.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (TModel)copy( getTModel( tModelKeys[ i ], version ), new TModel() );

		return new TModels( list );
	}

	// ********** PUBLISH **********

	public synchronized Authorization getAuthorization( String userID, String cred, String version ) throws UDDIException
	{
		User user = (userID == null) ? null : (User)users.get( userID );

		if ( user == null || !user.getPassword().equals( cred ) )
			throw new UDDIException( E_unknownUser, version );

		String token = newKey();
		tokens.put( token, user );
		return new Authorization( token );
	}

	public synchronized void discardAuthorization( Authorization authorization, String version ) throws UDDIException
	{
		getUser( authorization, version );
		tokens.remove( authorization.getToken() );
	}

	/**
	 * Saves new businesses (empty key) under new keys, and replaces the user's own; the services
	 * and binding templates they hold get keys the same way.
	 */
	public synchronized Businesses saveBusinesses( Business[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
			if ( !isNew( list[ i ].getBusinessKey() ) )
				checkOwner( user, getBusiness( list[ i ].getBusinessKey(), version ).getBusinessKey(), version );

		Business[] saved = new Business[ list.length ];

		for ( int i = 0; i < list.length; i++ )
		{
			Business business = (Business)copy( list[ i ], new Business() );
			business.setAuthorizedName( user.getName() );
			business.setOperator( DEFAULT_SITE_OPERATOR );

			if ( isNew( business.getBusinessKey() ) )
			{
				business.setBusinessKey( newKey() );
				businesses.addElement( business );
				user.addBusinessKey( business.getBusinessKey() );
			}
			else
			{
				businesses.setElementAt( business, businesses.indexOf( getBusiness( business.getBusinessKey(), version ) ) );
			}

			Service[] services = business.getServices();

			for ( int j = 0; j < services.length; j++ )
				assignKeys( services[ j ] );

			saved[ i ] = (Business)copy( business, new Business() );
		}

		return new Businesses( saved );
	}

	/**
	 * saves the businessEntity documents at the given URLs
	 */
	public Businesses saveBusinesses( String[] uploadRegisters, Authorization authorization, String version ) throws UDDIException
	{
		Business[] list = new Business[ uploadRegisters.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (Business)readDocument( uploadRegisters[ i ], "businessEntity", new Business(), version );

		return saveBusinesses( list, authorization, version );
	}

	public synchronized void deleteBusinesses( String[] businessKeys, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < businessKeys.length; i++ )
			checkOwner( user, getBusiness( businessKeys[ i ], version ).getBusinessKey(), version );

		for ( int i = 0; i < businessKeys.length; i++ )
		{
			businesses.removeElement( getBusiness( businessKeys[ i ], version ) );
			user.removeBusinessKey( businessKeys[ i ] );

			for ( int j = assertions.size() - 1; j >= 0; j-- )
				if ( ((Assertion)assertions.elementAt( j )).getRelatedKey( businessKeys[ i ] ) != null )
					assertions.removeElementAt( j );
		}
	}

	/**
	 * saves services into the user's businesses named by their business keys
	 */
	public synchronized Services saveServices( Service[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
		{
			checkOwner( user, getBusiness( list[ i ].getBusinessKey(), version ).getBusinessKey(), version );

			if ( !isNew( list[ i ].getServiceKey() ) )
				checkOwner( user, getBusinessOfService( list[ i ].getServiceKey(), version ).getBusinessKey(), version );
		}

		Service[] saved = new Service[ list.length ];

		for ( int i = 0; i < list.length; i++ )
		{
			Service service = (Service)copy( list[ i ], new Service() );

			if ( !isNew( service.getServiceKey() ) )
				getBusinessOfService( service.getServiceKey(), version ).removeService( service.getServiceKey() );

			assignKeys( service );
			getBusiness( service.getBusinessKey(), version ).addService( service );
			saved[ i ] = (Service)copy( service, new Service() );
		}

		return new Services( saved );
	}

	public synchronized void deleteServices( String[] serviceKeys, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < serviceKeys.length; i++ )
			checkOwner( user, getBusinessOfService( serviceKeys[ i ], version ).getBusinessKey(), version );

		for ( int i = 0; i < serviceKeys.length; i++ )
			getBusinessOfService( serviceKeys[ i ], version ).removeService( serviceKeys[ i ] );
	}

	/**
	 * saves binding templates into the user's services named by their service keys
	 */
	public synchronized Bindings saveBindings( Binding[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
		{
			checkOwner( user, getBusinessOfService( list[ i ].getServiceKey(), version ).getBusinessKey(), version );

			if ( !isNew( list[ i ].getBindingKey() ) )
				checkOwner( user, getServiceOfBinding( list[ i ].getBindingKey(), version ).getBusinessKey(), version );
		}

		Binding[] saved = new Binding[ list.length ];

		for ( int i = 0; i < list.length; i++ )
		{
			Binding binding = (Binding)copy( list[ i ], new Binding() );

			if ( isNew( binding.getBindingKey() ) )
				binding.setBindingKey( newKey() );
			else
				getServiceOfBinding( binding.getBindingKey(), version ).removeBinding( binding.getBindingKey() );

			getBusinessOfService( binding.getServiceKey(), version ).getService( binding.getServiceKey() ).addBinding( binding );
			saved[ i ] = (Binding)copy( binding, new Binding() );
		}

		return new Bindings( saved );
	}

	public synchronized void deleteBindings( String[] bindingKeys, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < bindingKeys.length; i++ )
			checkOwner( user, getServiceOfBinding( bindingKeys[ i ], version ).getBusinessKey(), version );

		for ( int i = 0; i < bindingKeys.length; i++ )
			getServiceOfBinding( bindingKeys[ i ], version ).removeBinding( bindingKeys[ i ] );
	}

	public synchronized TModels saveTModels( TModel[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
			if ( !isNew( list[ i ].getTModelKey() ) && !user.hasTModelKey( getTModel( list[ i ].getTModelKey(), version ).getTModelKey() ) )
				throw new UDDIException( E_userMismatch, version );

		TModel[] saved = new TModel[ list.length ];

		for ( int i = 0; i < list.length; i++ )
		{
			TModel tModel = (TModel)copy( list[ i ], new TModel() );
			tModel.setAuthorizedName( user.getName() );
			tModel.setOperator( DEFAULT_SITE_OPERATOR );

			if ( isNew( tModel.getTModelKey() ) )
			{
				tModel.setTModelKey( "uuid:" + newKey() );
				tModels.addElement( tModel );
				user.addTModelKey( tModel.getTModelKey() );
			}
			else
			{
				tModels.setElementAt( tModel, tModels.indexOf( getTModel( tModel.getTModelKey(), version ) ) );
			}

			saved[ i ] = (TModel)copy( tModel, new TModel() );
		}

		return new TModels( saved );
	}

	/**
	 * saves the tModel documents at the given URLs
	 */
	public TModels saveTModels( String[] uploadRegisters, Authorization authorization, String version ) throws UDDIException
	{
		TModel[] list = new TModel[ uploadRegisters.length ];

		for ( int i = 0; i < list.length; i++ )
			list[ i ] = (TModel)readDocument( uploadRegisters[ i ], "tModel", new TModel(), version );

		return saveTModels( list, authorization, version );
	}

	/**
	 * hides the tModels from finds; they can still be read by key
	 */
	public synchronized void deleteTModels( String[] tModelKeys, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < tModelKeys.length; i++ )
			if ( !user.hasTModelKey( getTModel( tModelKeys[ i ], version ).getTModelKey() ) )
				throw new UDDIException( E_userMismatch, version );

		for ( int i = 0; i < tModelKeys.length; i++ )
			getTModel( tModelKeys[ i ], version ).setHidden( true );
	}

	public synchronized Registered getRegistered( Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );
		BusinessInfo[] businessInfos = new BusinessInfo[ 0 ];
		TModelInfo[] tModelInfos = new TModelInfo[ 0 ];

		for ( int i = 0; i < businesses.size(); i++ )
		{
			Business business = (Business)businesses.elementAt( i );

			if ( user.hasBusinessKey( business.getBusinessKey() ) )
				businessInfos = (BusinessInfo[])ArrayUtil.addElement( businessInfos, new BusinessInfo( business ) );
		}

		for ( int i = 0; i < tModels.size(); i++ )
		{
			TModel tModel = (TModel)tModels.elementAt( i );

			if ( user.hasTModelKey( tModel.getTModelKey() ) && !tModel.isHidden() )
				tModelInfos = (TModelInfo[])ArrayUtil.addElement( tModelInfos, new TModelInfo( tModel ) );
		}

		return new Registered( businessInfos, tModelInfos );
	}

	/**
	 * Records the user's side of each assertion; an assertion is complete once the owners of
	 * both businesses have made it.
	 */
	public synchronized void addAssertions( Assertion[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
		{
			getBusiness( list[ i ].getFromKey(), version );
			getBusiness( list[ i ].getToKey(), version );

			if ( !user.hasBusinessKey( list[ i ].getFromKey() ) && !user.hasBusinessKey( list[ i ].getToKey() ) )
				throw new UDDIException( E_userMismatch, version );
		}

		for ( int i = 0; i < list.length; i++ )
		{
			Assertion assertion = getAssertion( list[ i ] );

			if ( assertion == null )
			{
				assertion = new Assertion( list[ i ].getFromKey(), list[ i ].getToKey(), list[ i ].getKeyedReference() );
				assertions.addElement( assertion );
			}

			assertion.assert_( user );
		}
	}

	public synchronized void deleteAssertions( Assertion[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = 0; i < list.length; i++ )
			if ( getAssertion( list[ i ] ) == null || !user.hasAssertionKey( list[ i ].getAssertionKey() ) )
				throw new UDDIException( E_assertionNotFound, version );

		for ( int i = 0; i < list.length; i++ )
			unassert( getAssertion( list[ i ] ), user );
	}

	/**
	 * the assertions the user has made
	 */
	public synchronized Assertion[] getAssertions( Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );
		Assertion[] list = new Assertion[ 0 ];

		for ( int i = 0; i < assertions.size(); i++ )
		{
			Assertion assertion = (Assertion)assertions.elementAt( i );

			if ( user.hasAssertionKey( assertion.getAssertionKey() ) )
				list = (Assertion[])ArrayUtil.addElement( list, copy( assertion, new Assertion() ) );
		}

		return list;
	}

	/**
	 * replaces the assertions the user has made with the given ones
	 */
	public synchronized Assertion[] setAssertions( Assertion[] list, Authorization authorization, String version ) throws UDDIException
	{
		User user = getUser( authorization, version );

		for ( int i = assertions.size() - 1; i >= 0; i-- )
		{
			Assertion assertion = (Assertion)assertions.elementAt( i );

			if ( user.hasAssertionKey( assertion.getAssertionKey() ) )
				unassert( assertion, user );
		}

		addAssertions( list, authorization, version );
		return getAssertions( authorization, version );
	}

	/**
	 * the assertions about the user's businesses, optionally only those with the given status
	 */
	public synchronized AssertionStatus[] getAssertionStatusReport( String completionStatus, Authorization authorization, String version ) throws UDDIException
	{
		if ( !AssertionStatus.isValidStatus( completionStatus ) )
			throw new UDDIException( E_invalidCompletionStatus, version );

		User user = getUser( authorization, version );
		AssertionStatus[] list = new AssertionStatus[ 0 ];

		for ( int i = 0; i < assertions.size(); i++ )
		{
			Assertion assertion = (Assertion)assertions.elementAt( i );

			if ( (user.hasBusinessKey( assertion.getFromKey() ) || user.hasBusinessKey( assertion.getToKey() )) && assertion.matches( completionStatus, new String[ 0 ], null ) )
				list = (AssertionStatus[])ArrayUtil.addElement( list, new AssertionStatus( assertion.getStatus(), (Assertion)copy( assertion, new Assertion() ), user ) );
		}

		return list;
	}

	// ********** HELPERS **********

	private User getUser( Authorization authorization, String version ) throws UDDIException
	{
		User user = (authorization == null || authorization.getToken() == null) ? null : (User)tokens.get( authorization.getToken() );

		if ( user == null )
			throw new UDDIException( E_authTokenRequired, version );

		return user;
	}

	private static void checkOwner( User user, String businessKey, String version ) throws UDDIException
	{
		if ( !user.hasBusinessKey( businessKey ) )
			throw new UDDIException( E_userMismatch, version );
	}

	private Business getBusiness( String businessKey, String version ) throws UDDIException
	{
		for ( int i = 0; i < businesses.size(); i++ )
			if ( ((Business)businesses.elementAt( i )).getBusinessKey().equals( businessKey ) )
				return (Business)businesses.elementAt( i );

		throw new UDDIException( E_invalidKeyPassed, version );
	}

	private Business getBusinessOfService( String serviceKey, String version ) throws UDDIException
	{
		for ( int i = 0; i < businesses.size(); i++ )
			if ( serviceKey != null && ((Business)businesses.elementAt( i )).getService( serviceKey ) != null )
				return (Business)businesses.elementAt( i );

		throw new UDDIException( E_invalidKeyPassed, version );
	}

	private Service getServiceOfBinding( String bindingKey, String version ) throws UDDIException
	{
		for ( int i = 0; i < businesses.size(); i++ )
		{
			Service[] services = ((Business)businesses.elementAt( i )).getServices();

			for ( int j = 0; j < services.length; j++ )
				if ( bindingKey != null && services[ j ].getBinding( bindingKey ) != null )
					return services[ j ];
		}

		throw new UDDIException( E_invalidKeyPassed, version );
	}

	/**
	 * the services of the business, or of every business for an empty key
	 */
	private Service[] getServices( String businessKey, String version ) throws UDDIException
	{
		if ( !isNew( businessKey ) )
			return getBusiness( businessKey, version ).getServices();

		Service[] services = new Service[ 0 ];

		for ( int i = 0; i < businesses.size(); i++ )
			services = (Service[])ArrayUtil.addElements( services, ((Business)businesses.elementAt( i )).getServices() );

		return services;
	}

	private TModel getTModel( String tModelKey, String version ) throws UDDIException
	{
		for ( int i = 0; i < tModels.size(); i++ )
			if ( ((TModel)tModels.elementAt( i )).getTModelKey().equalsIgnoreCase( tModelKey ) )
				return (TModel)tModels.elementAt( i );

		throw new UDDIException( E_invalidKeyPassed, version );
	}

	private Assertion getAssertion( Assertion assertion )
	{
		int index = assertions.indexOf( assertion );
		return (index == -1) ? null : (Assertion)assertions.elementAt( index );
	}

	private void unassert( Assertion assertion, User user ) throws UDDIException
	{
		assertion.unassert( user );

		if ( assertion.hasNoUsers() )
			assertions.removeElement( assertion );
	}

	private static void assignKeys( Service service )
	{
		if ( isNew( service.getServiceKey() ) )
			service.setServiceKey( newKey() );

		Binding[] bindings = service.getBindings();

		for ( int i = 0; i < bindings.length; i++ )
			if ( isNew( bindings[ i ].getBindingKey() ) )
				bindings[ i ].setBindingKey( newKey() );
	}

	private static boolean isNew( String key )
	{
		return key == null || key.length() == 0;
	}

	private static String newKey()
	{
		return UUID.randomUUID().toString().toUpperCase();
	}

	private static String[] getTModelKeys( Binding[] bindings )
	{
		String[] keys = new String[ 0 ];

		for ( int i = 0; i < bindings.length; i++ )
		{
			TModelInstance[] instances = bindings[ i ].getTModelInstances();

			for ( int j = 0; j < instances.length; j++ )
				keys = (String[])ArrayUtil.addElement( keys, instances[ j ].getTModelKey() );
		}

		return keys;
	}

	/**
	 * true when the entries have all the wanted ones, or any of them when any is true
	 */
	private static boolean contains( Object[] entries, Object[] wanted, boolean any )
	{
		for ( int i = 0; i < wanted.length; i++ )
			if ( ArrayUtil.contains( wanted[ i ], entries ) == any )
				return any;

		return !any;
	}

	private static boolean isOr( Qualifier qualifier )
	{
		return qualifier != null && qualifier.getComparisonStrategy() != AND_ALL_KEYS;
	}

	/**
	 * UDDI name matching: a name matches when it starts with one of the given names, ignoring
	 * case, unless the qualifier asks for exact or case-sensitive matches
	 */
	private static boolean matchesName( String name, String[] names, Qualifier qualifier )
	{
		boolean caseSensitive = qualifier != null && qualifier.getCaseSensitiveMatch();
		String value = (name == null) ? "" : caseSensitive ? name : name.toLowerCase();

		for ( int i = 0; i < names.length; i++ )
		{
			String wanted = (names[ i ] == null) ? "" : caseSensitive ? names[ i ] : names[ i ].toLowerCase();

			if ( (qualifier != null && qualifier.getExactNameMatch()) ? value.equals( wanted ) : value.startsWith( wanted ) )
				return true;
		}

		return false;
	}

	private static BusinessInfos businessInfos( Vector found, Qualifier qualifier )
	{
		Business[] list = (Business[])select( found, Business.class, qualifier );
		BusinessInfo[] infos = new BusinessInfo[ list.length ];

		for ( int i = 0; i < infos.length; i++ )
			infos[ i ] = new BusinessInfo( list[ i ] );

		return new BusinessInfos( infos, list.length < found.size() );
	}

	private static ServiceInfos serviceInfos( Vector found, Qualifier qualifier )
	{
		Service[] list = (Service[])select( found, Service.class, qualifier );
		ServiceInfo[] infos = new ServiceInfo[ list.length ];

		for ( int i = 0; i < infos.length; i++ )
			infos[ i ] = new ServiceInfo( list[ i ] );

		return new ServiceInfos( infos, list.length < found.size() );
	}

	private static TModelInfos tModelInfos( Vector found, Qualifier qualifier )
	{
		TModel[] list = (TModel[])select( found, TModel.class, qualifier );
		TModelInfo[] infos = new TModelInfo[ list.length ];

		for ( int i = 0; i < infos.length; i++ )
			infos[ i ] = new TModelInfo( list[ i ] );

		return new TModelInfos( infos, list.length < found.size() );
	}

	/**
	 * The found entries as an array, sorted by name (ascending unless the qualifier says
	 * descending) when they have names, and cut to the qualifier's maxRows.
	 */
	private static Object[] select( Vector found, Class type, Qualifier qualifier )
	{
		final boolean descending = qualifier != null && qualifier.getNameSortDirection() == DESCENDING;
		int rows = Math.min( found.size(), (qualifier == null) ? UDDI_MAX_ROWS : qualifier.getMaxRows() );
		Object[] all = new Object[ found.size() ];
		found.copyInto( all );

		if ( INamed.class.isAssignableFrom( type ) )
			BubbleSort.sort( all, new IComparator()
			{
				public int compare( Object object1, Object object2 )
				{
					int order = String.valueOf( ((INamed)object1).getName() ).compareToIgnoreCase( String.valueOf( ((INamed)object2).getName() ) );
					return descending ? -order : order;
				}
			} );

		Object[] list = (Object[])Array.newInstance( type, rows );
		System.arraycopy( all, 0, list, 0, rows );
		return list;
	}

	/**
	 * Copies an entry by writing it out and reading it back, as a request over SOAP would;
	 * businesses and services are written with all their detail.
	 */
	private static ISerializable copy( ISerializable entry, ISerializable copy )
	{
		try
		{
			LiteralWriter writer = new LiteralWriter( "copy" );

			if ( entry instanceof Business )
				((Business)entry).write( writer, true, false );
			else if ( entry instanceof Service )
				((Service)entry).write( writer, true );
			else
				entry.write( writer );

			copy.read( new LiteralReader( writer.getElement().getFirstElement() ) );
			return copy;
		}
		catch ( IOException exception )
		{
			throw new RuntimeException( exception.toString() );
		}
	}

	/**
	 * reads an entry from the element called name in the XML document at the url
	 */
	private static ISerializable readDocument( String url, String name, ISerializable entry, String version ) throws UDDIException
	{
		try
		{
			InputStream in = new URL( url ).openStream();
			Element root;

			try
			{
				root = new Document( Streams.readFully( in ) ).getRoot();
			}
			finally
			{
				in.close();
			}

			Element element = root.getName().equals( name ) ? root : root.getElement( name );
			entry.read( new LiteralReader( element ) );
			return entry;
		}
		catch ( Exception exception )
		{
			throw new UDDIException( E_invalidURLPassed, version );
		}
	}
}
