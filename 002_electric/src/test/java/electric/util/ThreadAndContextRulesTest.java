package electric.util;

import electric.util.reflect.Reflect;
import electric.util.thread.ThreadPool;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the platform start and the web server's threads rest on: Contexts added to each
 * other, the thread pool after a shrink, and the methods of an interface with its
 * superinterfaces.
 */
public class ThreadAndContextRulesTest
{
	@Test
	public void contextsAddEachOtherFromTwoThreadsAndThemselves() throws Exception
	{
		final Context a = new Context();
		final Context b = new Context();
		Thread[] threads = { addRepeatedly( a, b ), addRepeatedly( b, a ) };
		for ( int i = 0; i < threads.length; i++ )
			threads[ i ].join( 20000 );
		assertFalse( "crosswise adds finish", threads[ 0 ].isAlive() || threads[ 1 ].isAlive() );

		a.addProperty( "name", "1" );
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
		thread.setDaemon( true );
		thread.start();
		return thread;
	}

	@Test
	public void poolShrunkBelowItsWorkersStillRunsQueuedTasks() throws Exception
	{
		final int[] done = new int[ 1 ];
		Runnable task = new Runnable()
		{
			public void run()
			{
				synchronized ( done )
				{
					done[ 0 ]++;
					done.notifyAll();
				}
			}
		};
		ThreadPool pool = new ThreadPool( 10, true );
		pool.run( task );
		pool.run( task );
		waitFor( done, 2 );
		pool.setMaxThreads( 1 );
		for ( int i = 0; i < 3; i++ )
			pool.run( task );

		assertEquals( 5, waitFor( done, 5 ) );
		assertEquals( 1, pool.getMaxThreads() );
		pool.shutdown();
	}

	private static int waitFor( int[] done, int count ) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		synchronized ( done )
		{
			while ( done[ 0 ] < count && System.currentTimeMillis() < end )
				done.wait( 100 );
			return done[ 0 ];
		}
	}

	public interface Base
	{
		void put( String value );
	}

	public interface Derived extends Base
	{
		void put( Object value );
	}

	@Test
	public void interfaceMethodsKeepInheritedOverloads()
	{
		Method[] methods = Reflect.getInterfaceMethods( Derived.class );
		assertEquals( 2, methods.length );
		assertEquals( String.class, methods[ 1 ].getParameterTypes()[ 0 ] );
	}
}
