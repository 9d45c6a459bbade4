package electric.holder;

/**
 * InOut holder of char
 */

public class charInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public char value;

	public charInOut()
	{
	}

	public charInOut( char value )
	{
		this.value = value;
	}
}
