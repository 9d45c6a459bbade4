package electric.holder;

/**
 * InOut holder of double
 */

public class doubleInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public double value;

	public doubleInOut()
	{
	}

	public doubleInOut( double value )
	{
		this.value = value;
	}
}
