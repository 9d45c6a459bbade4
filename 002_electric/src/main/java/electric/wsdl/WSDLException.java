package electric.wsdl;

/**
 * Thrown when a WSDL document cannot be read or built, for example when a required attribute
 * is missing.
 */
public class WSDLException extends Exception
{
	/**
	 * Only a message is kept; no underlying cause is carried.
	 */
	public WSDLException( String message )
	{
		super( message );
	}
}
