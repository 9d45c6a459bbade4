package electric.util;

import electric.util.reflect.Reflect;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the platform start and the web server's threads rest on: Contexts added to each
 * other, and the methods of an interface with its superinterfaces.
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
