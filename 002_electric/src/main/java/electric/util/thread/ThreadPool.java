package electric.util.thread;

import java.util.Vector;

/**
 *  a pool of threads
 */

public final class ThreadPool implements Runnable
{
	private static int DEFAULT_MAX_THREADS = 50;
	private static ThreadPool SHARED;

	private Vector tasks;
	private Thread threads[];
	private boolean daemons;
	private boolean stop;
	private int allocated;
	private int running;
	private int waiting;
	private int overflow;
	
	/**
	 * The shared pool is built when the class loads, and a later call to setDefaultMaxThreads
	 * resizes it.
	 */
	static
	{
		initSharedThreadPool();
	}
	
	/**
	 * 
	 * @param maxThreads maximum number of threads the pool should contain
	 * @param daemons run threads as daemons
	 */
	public ThreadPool( int maxThreads, boolean daemons )
	{
		this.tasks = new Vector();
		this.threads = new Thread[ maxThreads ];
		this.daemons = daemons;
	}

	public static void setDefaultMaxThreads( int maxThreads )
	{
		DEFAULT_MAX_THREADS = maxThreads;
		SHARED.setMaxThreads( maxThreads );
	}
	
	/** return the current max threads limit */
	public int getMaxThreads()
	{
		// Slots still owed to a pending shrink are subtracted; for example, 50 slots with overflow
		// 10 reports 40.
		return threads.length - overflow;
	}

	/**
	 * if maxThreads is less than the current size, the pool shrinks
	 * as surplus threads finish their tasks
	 */
	public void setMaxThreads( int maxThreads )
	{
		synchronized( tasks )
		{
			Thread newThreads[] = new Thread[ Math.max( maxThreads, allocated ) ];
			// Free slots go at once. Only the live workers beyond maxThreads are recorded in
			// overflow, and they leave one at a time in run().
			overflow = newThreads.length - maxThreads;
			System.arraycopy( threads, 0, newThreads, 0, allocated );
			threads = newThreads;
		}
	}

	/** return the number of threads allocated */
	public int getAllocated()
	{
		return allocated;
	}

	/** return the number of threads running */	
	public int getRunning()
	{
		return running;
	}
	
	/** return the number of threads waiting for the next task */
	public int getWaiting()
	{
		return waiting;
	}
	
	/**
	 * executes a Runnable in another thread (as soon as one is available)
	 * @param task a <code>Runnable</code> value
	 */
	public void run( Runnable task )
	{
		synchronized ( tasks )
		{
			// A new thread starts only when each idle worker already has a queued task to take
			// and the array has a free slot. Otherwise the task waits in the queue for an idle
			// worker.
			if ( !stop && waiting <= tasks.size() && allocated < threads.length )
			{
				//	allocate thread
				Thread thread = new Thread( this );
				thread.setDaemon( daemons );
				threads[ allocated++ ] = thread;
				thread.start();
			}

			tasks.addElement( task );
			tasks.notify();
		}		
	}

	/**
	 * @exclude
	 */
	public void run()
	{
		while ( !stop )
		{
			Runnable task = null;
			
			synchronized ( tasks )
			{
				// The first worker to get here pays off one unit of a pending shrink. It removes
				// itself from the array and exits, lowering overflow and allocated by one.
				if ( overflow > 0 )
				{
					// Each pass makes the array one slot shorter: with 5 slots and overflow 2, two
					// workers leave and 3 slots remain.
					Thread newThreads[] = new Thread[ threads.length - 1 ];
					for ( int out=0, in=0; in<allocated; in++ )
					{
						if ( !threads[ in ].equals( Thread.currentThread() ) )
							newThreads[ out++ ] = threads[ in ];
					}
					
					threads = newThreads;
					overflow--;
					allocated--;
					return;
				}


				waiting++;
				
				// This loops because a wakeup can arrive while the queue is still empty. The
				// interrupt from shutdown ends an idle worker.
				while ( tasks.isEmpty() )
				{
					try
					{
						tasks.wait();
					}
					catch( InterruptedException e )
					{
						if ( stop )
						{
							waiting--;
							return;
						}
					}
				}
				
				task = (Runnable)tasks.elementAt( 0 );
				tasks.removeElementAt( 0 );
				
				waiting--;
				running++;
			}
			
			// Exceptions from a task are swallowed, so the worker stays alive to serve the queue.
			try
			{
				task.run();
			} catch( Exception e )
			{
			}
			
			synchronized ( tasks )
			{
				running--;
			}
		}
	}

	/**
	 * @exclude
	 */
	public void shutdown()
	{
		stop = true;
		synchronized ( tasks )
		{
			for ( int i=0; i<threads.length; i++ )
				if ( threads[ i ] != null )
					threads[ i ].interrupt();
			
		}
	}

	/**
	 * Returns the shared thread pool.  This thread pool will
	 * contain DEFAULT_MAX_THREADS.  The default is 50.
	 */
	public static ThreadPool getShared()
	{
		return SHARED;
	}
	
	private static void initSharedThreadPool()
	{
		SHARED = new ThreadPool( DEFAULT_MAX_THREADS, true );
	}
}
