package electric.net.channel;

import java.io.IOException;

/**
 * Serves the requests that arrive on the channels of a server.
 */

public interface IChannelSink
{
	/**
	 * Serves one request read from the channel.
	 * @return false if the channel should not be used for another request.
	 * @throws IOException if the channel fails.
	 */
	boolean service( IChannel channel ) throws IOException;
}
