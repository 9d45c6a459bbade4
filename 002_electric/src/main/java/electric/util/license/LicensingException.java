package electric.util.license;

/**
 * Thrown when activation data is refused; the code tells why (see the constants of Codec).
 */
public class LicensingException extends Exception
{
	private int code;

	public LicensingException( int code, String message )
	{
		super( message );
		this.code = code;
	}

	/**
	 * Returns the reason code, such as Codec.INVALID.
	 */
	public int getExceptionCode()
	{
		return code;
	}
}
