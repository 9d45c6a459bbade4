package electric.holder;

/**
 * Out holder of java.lang.String
 */

public class StringOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public java.lang.String value;

	public StringOut()
	{
	}
}
