package electric.holder;

/**
 * Out holder of char
 */

public class charOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public char value;

	public charOut()
	{
	}
}
