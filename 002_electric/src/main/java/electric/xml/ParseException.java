package electric.xml;

/**
 * A ParseException is thrown when XML cannot be parsed; its message names the line.
 *
 */
public class ParseException extends Exception
{
	/**
	 * The message is passed to Exception as given, so callers see the line it names.
	 */
	public ParseException( String message )
	{
		super( message );
	}
}
