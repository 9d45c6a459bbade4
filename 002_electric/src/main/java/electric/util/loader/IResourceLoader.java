package electric.util.loader;

import electric.util.Context;

import java.io.IOException;

/**
 * Reads the resources of one protocol, registered with ResourceLoaders.
 */
public interface IResourceLoader
{
	/**
	 * Returns the contents of the resource at the URL. The context may carry settings such as
	 * credentials.
	 */
	byte[] loadResource( String url, Context context ) throws IOException;
}
