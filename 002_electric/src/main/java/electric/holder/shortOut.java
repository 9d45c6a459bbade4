package electric.holder;

/**
 * Out holder of short
 */

public class shortOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public short value;

	public shortOut()
	{
	}
}
