package electric.net.channel;

import electric.util.XURL;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps idle channels for reuse, per remote address. When the pool is full,
 * a channel put into it is closed instead.
 */

public final class ChannelPool
{
	/**
	 * Read only when a pool is created; changing it later leaves existing pools unchanged.
	 */
	private static int defaultMaxCacheSize = 20;

	// map of address to a vector of idle channels
	private Hashtable urlToChannels = new Hashtable();
	private int maxCacheSize;
	/**
	 * The count of idle channels across all addresses, compared against maxCacheSize.
	 */
	private int size;

	/**
	 * Creates a pool holding at most the default max cache size of channels.
	 */

	public ChannelPool()
	{
		maxCacheSize = defaultMaxCacheSize;
	}

	/**
	 * Sets the max cache size of pools created afterwards.
	 */

	public static void setDefaultMaxCacheSize( int size )
	{
		defaultMaxCacheSize = size;
	}

	/**
	 * Sets the number of idle channels this pool may hold.
	 */

	public synchronized void setMaxCacheSize( int size )
	{
		maxCacheSize = size;
	}

	/**
	 * Removes and returns an idle channel to the address, or null if there is none.
	 */

	public synchronized IChannel get( XURL url )
	{
		Vector channels = (Vector) urlToChannels.get( url );
		if ( channels == null )
			return null;

		// The channel added last is taken first, so the most recently used connection is reused.
		IChannel channel = (IChannel) channels.lastElement();
		channels.removeElementAt( channels.size() - 1 );
		// Empty vectors are removed, so every mapped address holds at least one channel and
		// lastElement cannot fail.
		if ( channels.isEmpty() )
			urlToChannels.remove( url );

		size--;
		return channel;
	}

	/**
	 * Adds an idle channel to the address, or closes it if the pool is full.
	 */

	public void put( XURL url, IChannel channel )
	{
		synchronized( this )
		{
			// Lowering the limit closes no channels already held; they leave only through get.
			if ( size < maxCacheSize )
			{
				Vector channels = (Vector) urlToChannels.get( url );
				if ( channels == null )
					urlToChannels.put( url, channels = new Vector() );

				channels.addElement( channel );
				size++;
				return;
			}
		}

		// The close runs outside the lock, so a slow close does not hold up other threads.
		try
		{
			channel.close();
		}
		catch( Exception e )
		{
		}
	}
}
