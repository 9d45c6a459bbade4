package electric.holder;

/**
 * InOut holder of float
 */

public class floatInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public float value;

	public floatInOut()
	{
	}

	public floatInOut( float value )
	{
		this.value = value;
	}
}
