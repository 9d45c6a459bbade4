package electric.registry;

/**
 * Thrown when the registry cannot publish, find or bind a service.
 */

public class RegistryException extends Exception
{
	/**
	 * The message is all the exception keeps, so callers put the text of any cause into it.
	 */
	public RegistryException( String message )
	{
		super( message );
	}
}
