package electric.holder;

/**
 * InOut holder of long
 */

public class longInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public long value;

	public longInOut()
	{
	}

	public longInOut( long value )
	{
		this.value = value;
	}
}
