package electric.util.dictionary;

import java.util.IdentityHashMap;

/**
 * A synchronized table whose keys are compared by identity (==) rather than
 * by equals, so a key that redefines equals still has its own entry.
 */

public class IdentityHashtable
{
	/**
	 * Not synchronized by itself; every access goes through the synchronized methods below.
	 */
	private final IdentityHashMap map = new IdentityHashMap();

	public synchronized Object get( Object key )
	{
		return map.get( key );
	}

	/**
	 * Returns the value the key had before, or null.
	 */
	public synchronized Object put( Object key, Object value )
	{
		return map.put( key, value );
	}
}
