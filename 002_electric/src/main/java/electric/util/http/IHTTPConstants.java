package electric.util.http;

import electric.util.log.Log;

/**
 * Constants shared by the HTTP client and server.
 */

public interface IHTTPConstants
{
	/**
	 * The end of an HTTP line.
	 */
	byte[] EOL = { '\r', '\n' };

	/**
	 * The interim reply to a request that expects 100-continue.
	 */
	byte[] CONTINUATION_STATUS = "HTTP/1.1 100 Continue\r\n\r\n".getBytes();

	/**
	 * The log code of HTTP traffic.
	 */
	long HTTP_EVENT = Log.getCode( "HTTP" );

	/**
	 * The name sent in the Server and User-Agent headers.
	 */
	String SERVER_TYPE = "Java Web Services";
}
