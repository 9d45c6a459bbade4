package electric.http.loader;

import electric.http.OutboundHTTPRequest;
import electric.util.Context;
import electric.util.loader.IResourceLoader;
import electric.util.loader.ResourceLoaders;

import java.io.IOException;

/**
 * Loads "http:" and "https:" resources, such as remote WSDL, with an HTTP GET
 * through the platform's HTTP client.
 */

public final class HTTPResourceLoader implements IResourceLoader
{
	/**
	 * Registers the loader for the http and https protocols.
	 */

	public static void startup()
	{
		HTTPResourceLoader loader = new HTTPResourceLoader();
		// The loader has no fields, so one instance can serve both protocols.
		ResourceLoaders.addResourceLoader( "http", loader );
		ResourceLoaders.addResourceLoader( "https", loader );
	}

	public byte[] loadResource( String url, Context context ) throws IOException
	{
		// A new, empty Context is used when the caller passes none, so get() never receives null.
		if ( context == null )
			context = new Context();

		return new OutboundHTTPRequest().get( url, context );
	}
}
