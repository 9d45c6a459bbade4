package electric.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of an outbound message, written when the message is sent.
 */

public interface ISource
{
	/**
	 * Returns the number of bytes write sends.
	 */
	int getLength();

	/**
	 * Returns true if write can be called again, as when a request is retried.
	 */
	boolean canResend();

	/**
	 * Must send exactly getLength bytes, and may be called again only when canResend is true.
	 */
	void write( OutputStream out ) throws IOException;
}
