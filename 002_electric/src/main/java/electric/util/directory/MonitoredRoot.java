package electric.util.directory;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Watches a folder, and optionally its subfolders, for files the filter accepts. Each cycle
 * compares the files with those seen in the last cycle and tells the listeners which were added,
 * removed or modified (a changed time or size). cycle() runs one such poll; start() runs one
 * every sync cycle on a background thread until stop().
 */
public class MonitoredRoot
{
	/**
	 * In seconds. It is read only when start() schedules, so a change affects only roots started
	 * afterwards.
	 */
	private static int syncCycle = 2;
	/**
	 * One timer thread shared by all roots, created on the first start.
	 */
	private static Timer timer;

	private MonitoredDirectory root;
	private Vector listeners = new Vector();
	private TimerTask task;

	/**
	 * @param directory the folder to watch
	 * @param recursive true to watch its subfolders as well
	 * @param ignoreExisting true to take the files there now as known, so that they are not
	 * reported as added by the first cycle
	 * @param filter the files to watch
	 */
	public MonitoredRoot( File directory, boolean recursive, boolean ignoreExisting, ExtensionFilter filter )
	{
		root = new MonitoredDirectory( directory, recursive, filter );
		// The results of this first scan are thrown away, so the existing files become known
		// without being reported.
		if ( ignoreExisting )
			root.scan( new Vector(), new Vector(), new Vector() );
	}

	/**
	 * Sets the seconds between the cycles of roots started afterwards.
	 */
	public static void setSyncCycle( int seconds )
	{
		syncCycle = seconds;
	}

	public MonitoredDirectory getRoot()
	{
		return root;
	}

	public void addEventListener( IFileEventListener listener )
	{
		listeners.addElement( listener );
	}

	public void removeAllListeners()
	{
		listeners.removeAllElements();
	}

	/**
	 * Polls the folders once and sends the changes found, removals first, then additions, then
	 * modifications. Listeners are called without a lock held, so they may stop the root.
	 */
	public void cycle()
	{
		Vector added = new Vector();
		Vector removed = new Vector();
		Vector modified = new Vector();
		root.scan( added, removed, modified );

		// A snapshot, so a listener may add or remove listeners while being called.
		Object[] targets = listeners.toArray();
		File[] files;
		for ( int i = 0; i < targets.length; i++ )
		{
			IFileEventListener listener = (IFileEventListener) targets[ i ];
			if ( removed.size() > 0 )
			{
				// Each listener gets its own array, so one listener changing it does not affect
				// the next.
				files = new File[ removed.size() ];
				removed.copyInto( files );
				listener.filesRemoved( files );
			}

			if ( added.size() > 0 )
			{
				files = new File[ added.size() ];
				added.copyInto( files );
				listener.filesAdded( files );
			}

			if ( modified.size() > 0 )
			{
				files = new File[ modified.size() ];
				modified.copyInto( files );
				listener.filesModified( files );
			}
		}
	}

	/**
	 * Runs a cycle every sync cycle on a shared daemon thread. Does nothing if already started.
	 */
	public synchronized void start()
	{
		if ( task != null )
			return;

		task = new TimerTask()
		{
			public void run()
			{
				// An exception that escaped run would end the shared timer thread for every root,
				// so it is printed and the cycles go on.
				try
				{
					cycle();
				}
				catch ( RuntimeException exception )
				{
					exception.printStackTrace();
				}
			}
		};

		// The first cycle runs one period after start, not at once. A sync cycle of zero or less
		// makes schedule throw IllegalArgumentException.
		long period = syncCycle * 1000L;
		getTimer().schedule( task, period, period );
	}

	public synchronized void stop()
	{
		// A cancelled TimerTask cannot be scheduled again, so start() makes a new one.
		if ( task != null )
			task.cancel();

		task = null;
	}

	private static synchronized Timer getTimer()
	{
		if ( timer == null )
			timer = new Timer( "MonitoredRoot", true );

		return timer;
	}
}
