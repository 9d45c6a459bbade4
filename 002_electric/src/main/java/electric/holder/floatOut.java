package electric.holder;

/**
 * Out holder of float
 */

public class floatOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public float value;

	public floatOut()
	{
	}
}
