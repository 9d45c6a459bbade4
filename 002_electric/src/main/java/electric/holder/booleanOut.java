package electric.holder;

/**
 * Out holder of boolean
 */

public class booleanOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public boolean value;

	public booleanOut()
	{
	}
}
