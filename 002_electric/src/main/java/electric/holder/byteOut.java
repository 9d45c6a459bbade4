package electric.holder;

/**
 * Out holder of byte
 */

public class byteOut
{
	/**
	 * Public so Holders.getField finds it; not sent in requests.
	 */
	public byte value;

	public byteOut()
	{
	}
}
