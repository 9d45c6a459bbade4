package electric.xml;

/**
 * A NamespaceException is thrown when a namespace prefix is not bound.
 *
 */
public class NamespaceException extends Exception
{
	/**
	 * The message is kept by Exception and returned by getMessage.
	 */
	public NamespaceException( String message )
	{
		super( message );
	}
}
