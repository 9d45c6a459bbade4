package electric.registry;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.proxy.IProxy;
import electric.registry.compound.CompoundRegistry;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.wrapper.ServiceWrapper;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.product.Product;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The registry of published services. Services live in a tree of folders under paths such
 * as "/math/adder", and the servers expose the tree at their urls. bind() turns the url of a
 * service's WSDL into a proxy, with the help of the registries added for each protocol.
 */

public final class Registry
{
	// the root folder of the published services
	private static CompoundRegistry root;

	// the registries that bind urls, with their names, in the order they were added
	private static final Vector registryNames = new Vector();
	/**
	 * Parallel to registryNames: the same index holds a name and its registry.
	 */
	private static final Vector registries = new Vector();

	/**
	 * creates the root folder if there is none yet
	 */
	public static synchronized void startup()
	{
		// Also called from getRoot, so the tree exists before any use even without an explicit
		// startup.
		if ( root == null )
			root = new CompoundRegistry();
	}

	/**
	 * Adds a registry that binds urls of its kind, replacing any with the same name.
	 */
	public static synchronized void addRegistry( String name, IRegistry registry )
	{
		int index = registryNames.indexOf( name );

		// New names are appended, so bind tries registries in the order they were added; a
		// replacement keeps its position.
		if ( index == -1 )
		{
			registryNames.addElement( name );
			registries.addElement( registry );
		}
		else
		{
			registries.setElementAt( registry, index );
		}
	}

	// ********** PUBLISHING **********

	/**
	 * @see #publish(String,Object,Context)
	 */
	public static Object publish( String path, Object object ) throws RegistryException
	{
		return publish( path, object, null );
	}

	/**
	 * Publishes the object at the path, replacing what was there. An object that is not an
	 * IService is wrapped in one, an ObjectService by default; a Class is published as the
	 * class of the objects to create.
	 *
	 * @param context the settings of the service, may be null
	 * @return the published service
	 */
	public static synchronized Object publish( String path, Object object, Context context ) throws RegistryException
	{
		String[] names = split( path );

		// "/" and "" both split into no names.
		if ( names.length == 0 )
			throw new RegistryException( "cannot publish at the registry root" );

		CompoundRegistry folder = getRoot();

		// Every name except the last must be a folder; missing folders are created, so
		// "/math/adder" creates "math" if it is absent.
		for ( int i = 0; i < names.length - 1; i++ )
		{
			Object entry = folder.get( names[ i ] );

			if ( entry == null )
				folder.put( names[ i ], entry = new CompoundRegistry() );
			else if ( !(entry instanceof CompoundRegistry) )
				throw new RegistryException( "cannot publish " + path + " inside a service" );

			folder = (CompoundRegistry) entry;
		}

		// If wrapping throws, the folders created above remain.
		Object service = ServiceWrapper.wrap( object, context );
		// put replaces whatever was at the name, including a folder.
		folder.put( names[ names.length - 1 ], service );

		return service;
	}

	/**
	 * Removes what is published at the path.
	 *
	 * @throws RegistryException if nothing is published there
	 */
	public static synchronized void unpublish( String path ) throws RegistryException
	{
		String[] names = split( path );
		Object folder = getRoot();

		// The loop stops early at a non-folder; the check below then rejects the path.
		for ( int i = 0; i < names.length - 1 && folder instanceof CompoundRegistry; i++ )
			folder = ((CompoundRegistry) folder).get( names[ i ] );

		// names.length is tested first, so for "/" the last name is never read.
		if ( names.length == 0 || !(folder instanceof CompoundRegistry) || ((CompoundRegistry) folder).remove( names[ names.length - 1 ] ) == null )
			throw new RegistryException( "nothing is published at " + path );
	}

	// ********** LOOKUP **********

	/**
	 * @return the service or folder at the path, the root folder for "/", or null if there
	 * is nothing at the path
	 */
	public static synchronized Object get( String path ) throws RegistryException
	{
		String[] names = split( path );
		Object entry = getRoot();

		// "/" yields no names, so the root is returned.
		for ( int i = 0; i < names.length && entry != null; i++ )
		{
			// A service partway along the path has nothing below it.
			if ( !(entry instanceof CompoundRegistry) )
				return null;

			entry = ((CompoundRegistry) entry).get( names[ i ] );
		}

		return entry;
	}

	/**
	 * @return the folder at the path
	 * @throws RegistryException if there is no folder at the path
	 */
	public static IDirectory getDirectory( String path ) throws RegistryException
	{
		Object entry = get( path );

		if ( !(entry instanceof IDirectory) )
			throw new RegistryException( "no directory at " + path );

		return (IDirectory) entry;
	}

	/**
	 * Finds where an object is published under a folder. The object may be a published
	 * service or an object that a service holds.
	 *
	 * @param root the path of the folder to search, such as "/"
	 * @return the path of the object, such as "/math/adder", or null if it is not published
	 */
	public static synchronized String getPath( String root, Object object )
	{
		try
		{
			Object folder = get( root );

			if ( !(folder instanceof CompoundRegistry) )
				return null;

			String path = ((CompoundRegistry) folder).getPath( object );
			// The root is made absolute before the found path is joined to it.
			return (path == null) ? null : Strings.splice( Strings.splice( "/", root ), path );
		}
		catch ( RegistryException exception )
		{
			// Lookup failures are reported as not published instead of being thrown.
			return null;
		}
		catch ( DirectoryException exception )
		{
			return null;
		}
	}

	/**
	 * @return the urls at which the servers expose the object, one for each server whose
	 * registry root holds it
	 */
	public static String[] getAllPaths( Object object )
	{
		String[] urls = new String[ 0 ];
		String path = getPath( "/", object );

		if ( path == null )
			return urls;

		IServer[] servers = Servers.getServers();

		for ( int i = 0; i < servers.length; i++ )
		{
			String serverRoot = servers[ i ].getRoot();

			// Servers that have no root or no path expose nothing, so they are skipped.
			if ( serverRoot == null || servers[ i ].getPath() == null )
				continue;

			// Made absolute like path, so startsWith compares the two in the same form.
			serverRoot = Strings.splice( "/", serverRoot );

			if ( path.startsWith( serverRoot ) )
				urls = (String[]) ArrayUtil.addElement( urls, Strings.splice( servers[ i ].getPath().toString(), path.substring( serverRoot.length() ) ) );
		}

		return urls;
	}

	// ********** BINDING **********

	/**
	 * Binds to the service whose WSDL is at the url, for calls by operation name.
	 */
	public static IProxy bind( String url ) throws RegistryException
	{
		// With no interfaces the result is used only through IProxy, which every proxy implements.
		return (IProxy) bind( url, new Class[ 0 ], new Context() );
	}

	/**
	 * Binds to the service whose WSDL is at the url.
	 *
	 * @return a proxy that implements the interface
	 */
	public static Object bind( String url, Class type ) throws RegistryException
	{
		return bind( url, new Class[]{ type }, new Context() );
	}

	/**
	 * Binds to the service whose WSDL is at the url, with settings such as authUser and
	 * authPassword in the context.
	 *
	 * @return a proxy that implements the interface
	 */
	public static Object bind( String url, Class type, Context context ) throws RegistryException
	{
		return bind( url, new Class[]{ type }, context );
	}

	/**
	 * asks each registry in turn to bind to the url
	 */
	private static Object bind( String url, Class[] interfaces, Context context ) throws RegistryException
	{
		// the registries for each protocol are added while the platform starts
		Product.startup();

		// Copied under the lock and bound outside it, so a slow bind does not hold the class lock
		// and addRegistry can run during it.
		IRegistry[] array;

		synchronized ( Registry.class )
		{
			array = new IRegistry[ registries.size() ];
			registries.copyInto( array );
		}

		for ( int i = 0; i < array.length; i++ )
		{
			Object proxy = array[ i ].bind( url, interfaces, context );

			// The first non-null proxy wins; a RegistryException from any registry ends the
			// search.
			if ( proxy != null )
				return proxy;
		}

		// Also reached when no registries have been added.
		throw new RegistryException( "no registry can bind to " + url );
	}

	// ********** UTILITIES **********

	private static CompoundRegistry getRoot()
	{
		// Creates the root if needed, so every access path works before startup has been called.
		startup();
		return root;
	}

	/**
	 * @return the names in the path, without empty ones, so "/a//b/" gives { "a", "b" }
	 */
	private static String[] split( String path )
	{
		StringTokenizer tokenizer = new StringTokenizer( path, "/" );
		String[] names = new String[ tokenizer.countTokens() ];

		for ( int i = 0; i < names.length; i++ )
			names[ i ] = tokenizer.nextToken();

		return names;
	}
}
