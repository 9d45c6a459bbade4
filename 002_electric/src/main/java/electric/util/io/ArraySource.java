package electric.util.io;

import electric.util.log.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body held in a byte array; it can be sent any number of times.
 */

public class ArraySource implements ISource
{
	private final byte[] bytes;
	private final long event;

	/**
	 * @param event the log code under which the bytes are logged when written
	 */
	public ArraySource( byte[] bytes, long event )
	{
		this.bytes = bytes;
		this.event = event;
	}

	public int getLength()
	{
		return bytes.length;
	}

	/**
	 * write only reads the array, so every call sends the same bytes.
	 */
	public boolean canResend()
	{
		return true;
	}

	public void write( OutputStream out ) throws IOException
	{
		out.write( bytes );
		// The bytes are logged as ISO-8859-1, which maps each byte to one character, so any
		// content can be logged.
		if ( Log.isLogging( event ) )
			Log.log( event, new String( bytes, "ISO-8859-1" ) );
	}
}
