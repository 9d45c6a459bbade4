package electric.wsdl.loader;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IService;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.thread.Lock;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The WSDLLoader holds the WSDL cache and is responsible for loading WSDL.
 *
 */
public final class WSDLLoader
{
	/**
	 * return a WSDL instance given a source. The WSDL is taken from the cache,
	 * from a service registered on a local server, or loaded from the source.
	 * @param source the source for the WSDL document
	 * @return an instance of WSDL
	 * @exception IOException if errors occur reading source
	 * @exception WSDLException if error occurs processing WSDL document
	 * @exception ParseException if error occurs parsing WSDL document
	 * @exception RegistryException if error occurs looking up url in registry
	 */
	public static WSDL getWSDL( String source )
		throws IOException, ParseException, ClassNotFoundException, RegistryException, WSDLException
	{
		return getWSDL( source, new Context(), null );
	}

	/**
	 * return a WSDL instance given a source. The WSDL is taken from the cache,
	 * from a service registered on a local server, or loaded from the source.
	 * @param source the source for the WSDL document
	 * @param context the context
	 * @param bindings classes passed on when loading the WSDL
	 * @return an instance of WSDL
	 * @exception IOException if errors occur reading source
	 * @exception WSDLException if error occurs processing WSDL document
	 * @exception ParseException if error occurs parsing WSDL document
	 * @exception RegistryException if error occurs looking up url in registry
	 */
	public static WSDL getWSDL( String source, Context context, Class bindings[] )
		throws IOException, ParseException, ClassNotFoundException, RegistryException, WSDLException
	{
		// The cache is checked before the lock is taken, so a cached source returns without
		// blocking; the lock is obtained only on a miss.
		WSDL wsdl = getFromCache( source );
		if ( wsdl != null )
			return wsdl;

		// The lock is keyed by the source string; it is released in the finally block even when
		// loading or the registry lookup throws, and nothing is cached in that case.
		Lock lock = Lock.obtain( source );

		try
		{
			// The cache is not checked again after the lock is obtained, so two callers that both
			// missed will each load the WSDL, and the later put replaces the earlier entry.
			XURL url = new XURL( source );

			IServer server = Servers.getServerForPath( url );
			if ( server == null )
			{
				wsdl = new WSDL( source, context, bindings );
			}
			else
			{
				// The service path is the URL file with everything from the first '.' dropped, so
				// a file such as "exchange.wsdl" maps to the path of "exchange" under that server's
				// registry root.
				String path = Strings.splice( server.getRoot(), server.getPath( Strings.head( url.getFile(), '.' ) ) );
				IService service = (IService)Registry.get( path );
				wsdl = service.getWSDL();
			}
			// Entries are keyed by the exact source string, so two spellings of the same URL are
			// cached separately.
			addToCache( source, wsdl );
		}
		finally
		{
			lock.release();
		}

		return wsdl;
	}

	/**
	 * return a WSDL instance
	 */
	public static WSDL getWSDL( String name, String targetNamespace, XURL urls[], String description, Context context, Method methods[] )
		throws SchemaException, WSDLException
	{
		return new WSDL( name, targetNamespace, urls, description, context, methods );
	}

	/**
	 * return a WSDL instance
	 */
	public static WSDL getWSDL( String name, String targetNamespace, XURL urls[], String description, Context context, Class implementClass, Class interfaces[] )
		throws SchemaException, WSDLException
	{
		return new WSDL( name, targetNamespace, urls, description, context, implementClass, interfaces );
	}

	/**
	 * clear the cache of WSDL
	 */
	public static synchronized void clearCache()
	{
		// A new table replaces the old one rather than emptying it.
		wsdls = new Hashtable();
	}

	/**
	 * return a WSDL from the cache
	 */
	public static synchronized WSDL getFromCache( String name )
	{
		return (WSDL)wsdls.get( name );
	}

	/**
	 * add a WSDL to the cache
	 */
	public static synchronized void addToCache( String name, WSDL wsdl )
	{
		wsdls.put( name, wsdl );
	}


	/**
	 * Every access goes through the synchronized cache methods.
	 */
	private static Hashtable wsdls = new Hashtable(); // WSDL


}
