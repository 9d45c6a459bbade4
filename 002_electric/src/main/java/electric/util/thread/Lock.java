package electric.util.thread;

import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock per key, so that work on the same key runs one at a time while work on other keys goes
 * on. obtain waits without being interruptible; release must follow, as in a finally block.
 */
public final class Lock
{
	private static final Hashtable keyToLock = new Hashtable();

	private String key;
	private ReentrantLock lock = new ReentrantLock();
	private int users;

	private Lock( String key )
	{
		this.key = key;
	}

	/**
	 * Waits until no other thread holds the lock of this key, then holds it.
	 */
	public static Lock obtain( String key )
	{
		Lock keyLock;
		synchronized( keyToLock )
		{
			keyLock = (Lock) keyToLock.get( key );
			if ( keyLock == null )
			{
				keyLock = new Lock( key );
				keyToLock.put( key, keyLock );
			}

			// users counts the holder and all waiters and is raised before blocking, so the
			// holder's release cannot drop an entry a waiter is about to use.
			keyLock.users++;
		}

		keyLock.lock.lock();
		return keyLock;
	}

	/**
	 * Lets the next waiting thread have the lock. A key no thread holds or waits for is forgotten.
	 */
	public void release()
	{
		// Unlock comes first; from a thread that does not hold the lock it throws
		// IllegalMonitorStateException before the count changes.
		lock.unlock();
		synchronized( keyToLock )
		{
			users--;
			if ( users == 0 )
				keyToLock.remove( key );
		}
	}
}
