package electric.util.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs tasks after a delay and then periodically, on one background daemon thread, so that
 * housekeeping such as reapers never keeps the virtual machine alive.
 */
public final class Tasks
{
	private static final Tasks shared = new Tasks();

	private Timer timer = new Timer( "tasks", true );

	public static Tasks getShared()
	{
		return shared;
	}

	/**
	 * Runs the task after delay milliseconds and then every period milliseconds. With fixedRate
	 * the runs keep to the times of the first one; otherwise each period counts from the end of
	 * the last run. While it runs, the thread carries the task's name. Cancelling the returned
	 * task stops it.
	 */
	public TimerTask runAfter( final Runnable task, long delay, final String name, long period, boolean fixedRate )
	{
		TimerTask timerTask = new TimerTask()
		{
			public void run()
			{
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				// The name is put back afterwards, since the one timer thread runs every task.
				thread.setName( name );
				try
				{
					task.run();
				}
				catch ( RuntimeException exception )
				{
					// An uncaught exception would end the timer thread and cancel every task, so
					// it is printed and the schedule goes on; an Error still ends it.
					exception.printStackTrace();
				}
				finally
				{
					thread.setName( threadName );
				}
			}
		};

		if ( fixedRate )
			timer.scheduleAtFixedRate( timerTask, delay, period );
		else
			timer.schedule( timerTask, delay, period );

		return timerTask;
	}
}
