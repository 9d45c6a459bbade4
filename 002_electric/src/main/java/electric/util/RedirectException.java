package electric.util;

/**
 * Thrown while a page is being produced to send the client to another path
 * instead. The servlet that catches it answers with an HTTP redirect.
 */

public class RedirectException extends RuntimeException
{
	private final String path;

	public RedirectException( String path )
	{
		// The message is for display; getPath gives the path alone.
		super( "redirect to " + path );
		this.path = path;
	}

	/**
	 * Returns the path or URL to redirect to.
	 */
	public String getPath()
	{
		return path;
	}
}
