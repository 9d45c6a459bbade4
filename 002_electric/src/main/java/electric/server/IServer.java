package electric.server;

import electric.util.XURL;

/**
 * A server that receives requests for the services of the registry.
 */

public interface IServer
{
	/**
	 * @return the kind of server, such as "http"
	 */
	String getType();

	/**
	 * @return the registry path served, such as "/", or null if the registry is not served
	 */
	String getRoot();

	/**
	 * @return the url of the server
	 */
	XURL getPath();

	/**
	 * @param path the file part of a url of this server
	 * @return the part of the path after the server's own, or null if there is none
	 */
	String getPath( String path );
}
