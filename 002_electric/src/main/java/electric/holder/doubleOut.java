package electric.holder;

/**
 * Out holder of double
 */

public class doubleOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public double value;

	public doubleOut()
	{
	}
}
