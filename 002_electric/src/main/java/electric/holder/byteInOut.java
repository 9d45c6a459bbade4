package electric.holder;

/**
 * InOut holder of byte
 */

public class byteInOut
{
	/**
	 * Public so Holders.getField finds it; this value is sent too.
	 */
	public byte value;

	public byteInOut()
	{
	}

	public byteInOut( byte value )
	{
		this.value = value;
	}
}
