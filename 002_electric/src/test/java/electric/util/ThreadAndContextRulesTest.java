/*
 * Exercises Context under concurrent crosswise adds and a self add, and ThreadPool after
 * setMaxThreads lowers its limit. It also checks WriterLogger formatting timestamps from four
 * threads at once, and Reflect.getInterfaceMethods on an interface that overloads an inherited
 * method. Waits are bounded by join timeouts or a counted wait, so a hang shows up as a failed
 * assertion.
 */
package electric.util;

import electric.util.log.WriterLogger;
import electric.util.reflect.Reflect;
import electric.util.thread.ThreadPool;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the platform start and the web server's threads rest on: Contexts added to each
 * other, the thread pool after a shrink, timestamps logged from several threads, and the
 * methods of an interface with its superinterfaces.
 */
public class ThreadAndContextRulesTest
{
	@Test
	public void contextsAddEachOtherFromTwoThreadsAndThemselves() throws Exception
	{
		final Context a = new Context();
		final Context b = new Context();
		// Each thread adds one context to the other 100000 times at once; the join timeouts turn a
		// hang into a failed assertion instead of a stuck run.
		Thread[] threads = { addRepeatedly( a, b ), addRepeatedly( b, a ) };
		for ( int i = 0; i < threads.length; i++ )
			threads[ i ].join( 20000 );
		assertFalse( "crosswise adds finish", threads[ 0 ].isAlive() || threads[ 1 ].isAlive() );

		a.addProperty( "name", "1" );
		// Added to itself, the context reports its property twice, once directly and once through
		// itself, and the lookup must not loop.
		a.addContext( a );
		assertEquals( "[1, 1]", Collections.list( a.getProperties( "name" ) ).toString() );
	}

	private static Thread addRepeatedly( final Context to, final Context from )
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				for ( int i = 0; i < 100000; i++ )
					to.addContext( from );
			}
		};
		// Daemon, so a thread still running after the join timeout does not keep the JVM alive.
		thread.setDaemon( true );
		thread.start();
		return thread;
	}

	@Test
	public void poolShrunkBelowItsWorkersStillRunsQueuedTasks() throws Exception
	{
		// A one-element array serves as both the counter and the monitor shared with the anonymous
		// task.
		final int[] done = new int[ 1 ];
		Runnable task = new Runnable()
		{
			public void run()
			{
				synchronized ( done )
				{
					done[ 0 ]++;
					// Wakes waitFor so it can compare the new count.
					done.notifyAll();
				}
			}
		};
		ThreadPool pool = new ThreadPool( 10, true );
		pool.run( task );
		pool.run( task );
		waitFor( done, 2 );
		// The limit is lowered from 10 after two tasks have already run; the three tasks after it
		// must still all run.
		pool.setMaxThreads( 1 );
		for ( int i = 0; i < 3; i++ )
			pool.run( task );

		// Five in all: two before the shrink and three after it.
		assertEquals( 5, waitFor( done, 5 ) );
		assertEquals( 1, pool.getMaxThreads() );
		pool.shutdown();
	}

	private static int waitFor( int[] done, int count ) throws InterruptedException
	{
		// A 10-second cap; the count reached is returned, so a failed assertion shows how many
		// tasks ran.
		long end = System.currentTimeMillis() + 10000;
		synchronized ( done )
		{
			while ( done[ 0 ] < count && System.currentTimeMillis() < end )
				done.wait( 100 );
			return done[ 0 ];
		}
	}

	@Test
	public void timestampsLoggedFromSeveralThreadsStayRight() throws Exception
	{
		StringWriter out = new StringWriter();
		final WriterLogger logger = new WriterLogger( out );
		logger.logDateTime( "yyyy-MM-dd HH:mm:ss" );
		Thread[] threads = new Thread[ 4 ];
		for ( int t = 0; t < threads.length; t++ )
		{
			// Each thread logs its own range of times, one hour apart, so the threads format
			// different timestamps at the same moment.
			final long first = t * 1000000000000L;
			threads[ t ] = new Thread()
			{
				public void run()
				{
					for ( int i = 0; i < 2000; i++ )
						logger.event( "E", String.valueOf( first + i * 3600000L ), new Date( first + i * 3600000L ) );
				}
			};
			threads[ t ].start();
		}
		for ( int t = 0; t < threads.length; t++ )
			threads[ t ].join();

		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		// Four threads times 2000 events each gives 8000 lines.
		String[] lines = out.toString().split( "\n" );
		assertEquals( 8000, lines.length );
		for ( int i = 0; i < lines.length; i++ )
		{
			// The text after "] " is the logged millisecond value. The expected line formats it
			// with a SimpleDateFormat used only by this thread, so a timestamp garbled under
			// concurrent logging shows as a mismatch.
			String time = lines[ i ].substring( lines[ i ].indexOf( "] " ) + 2 );
			assertEquals( "[E, " + format.format( new Date( Long.parseLong( time ) ) ) + "] " + time, lines[ i ] );
		}
	}

	public interface Base
	{
		void put( String value );
	}

	public interface Derived extends Base
	{
		/**
		 * Overloads put(String) instead of overriding it, since the parameter types differ.
		 */
		void put( Object value );
	}

	@Test
	public void interfaceMethodsKeepInheritedOverloads()
	{
		Method[] methods = Reflect.getInterfaceMethods( Derived.class );
		// Both the inherited and the declared put are returned, with the inherited one second.
		assertEquals( 2, methods.length );
		assertEquals( String.class, methods[ 1 ].getParameterTypes()[ 0 ] );
	}
}
