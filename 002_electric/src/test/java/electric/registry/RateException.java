package electric.registry;

/**
 * Thrown by the test exchange for a country it does not know.
 */
public class RateException extends Exception
{
	/**
	 * The message names the country, and a caller checks that it arrives intact.
	 */
	public RateException( String message )
	{
		super( message );
	}
}
