package electric.net.event;

import electric.util.XURL;

import java.util.Hashtable;

/**
 * Remembers the recent connection failures per endpoint, and the hosts that
 * have said they run this platform and can take optimized messages.
 */

public final class NetLog
{
	// map of endpoint to its NetEvent
	private static final Hashtable endpointToEvent = new Hashtable();
	// hosts (protocol, host and port) that answered with the Optimizable header
	private static final Hashtable optimizableHosts = new Hashtable();

	/**
	 * Returns the failure recorded for the endpoint, or null.
	 */

	public static NetEvent getEvent( XURL endpoint )
	{
		return (NetEvent) endpointToEvent.get( endpoint );
	}

	public static void addEvent( NetEvent event )
	{
		// Each endpoint has one event; adding a new one replaces the earlier one.
		endpointToEvent.put( event.getEndpoint(), event );
	}

	/**
	 * Forgets the failures of the endpoint.
	 */

	public static void removeEvents( XURL endpoint )
	{
		endpointToEvent.remove( endpoint );
	}

	public static void addOptimizableHost( XURL host )
	{
		// Used as a set, with key and value the same. Hashtable rejects null, so host must not be
		// null.
		optimizableHosts.put( host, host );
	}

	public static boolean isOptimizableHost( XURL host )
	{
		// Hashtable is synchronized, so these static methods need no lock of their own.
		return optimizableHosts.containsKey( host );
	}
}
