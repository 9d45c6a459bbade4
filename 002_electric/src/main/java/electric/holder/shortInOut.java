package electric.holder;

/**
 * InOut holder of short
 */

public class shortInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public short value;

	public shortInOut()
	{
	}

	public shortInOut( short value )
	{
		this.value = value;
	}
}
