package electric.holder;

/**
 * Out holder of long
 */

public class longOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public long value;

	public longOut()
	{
	}
}
