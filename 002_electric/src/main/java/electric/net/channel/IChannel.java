package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way connection between this process and a remote end.
 */

public interface IChannel
{
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	/**
	 * ChannelPool calls this for channels it cannot keep, and ignores any exception.
	 */
	void close() throws IOException;

	/**
	 * Returns the address of the remote end.
	 */
	XURL getRemoteXURL();

	/**
	 * Returns the local address; its protocol is that of the socket factory, such as "ssl".
	 */
	XURL getLocalXURL();
}
