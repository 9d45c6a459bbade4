package electric.xml;

/**
 * An XPathException is thrown when an xpath is malformed or cannot be resolved.
 *
 */
public class XPathException extends RuntimeException
{
	/**
	 * This exception is unchecked, so xpath calls need no throws clause.
	 */
	public XPathException( String message )
	{
		super( message );
	}
}
