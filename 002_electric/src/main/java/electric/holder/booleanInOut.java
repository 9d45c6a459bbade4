package electric.holder;

/**
 * InOut holder of boolean
 */

public class booleanInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public boolean value;

	public booleanInOut()
	{
	}

	public booleanInOut( boolean value )
	{
		this.value = value;
	}
}
