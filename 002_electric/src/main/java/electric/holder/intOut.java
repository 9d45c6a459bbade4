package electric.holder;

/**
 * Out holder of int
 */

public class intOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public int value;

	public intOut()
	{
	}
}
