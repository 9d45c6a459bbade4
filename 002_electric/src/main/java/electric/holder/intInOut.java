package electric.holder;

/**
 * InOut holder of int
 */

public class intInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public int value;

	public intInOut()
	{
	}

	public intInOut( int value )
	{
		this.value = value;
	}
}
