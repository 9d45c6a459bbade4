package electric.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;

/**
 * Logs events by name, such as "ERROR" or "HTTP". Each name gets its own bit
 * as a long code, so a check is one mask test:
 *
 *   private static final long HTTP_EVENT = Log.getCode( "HTTP" );
 *   if ( Log.isLogging( HTTP_EVENT ) ) Log.log( HTTP_EVENT, "message" );
 *
 * Events go to the loggers interested in them. The "default" logger writes
 * to standard output and starts with no interests; startLogging adds to them.
 */

public final class Log
{
	private static final Hashtable nameToCode = new Hashtable();
	private static final Hashtable codeToName = new Hashtable();
	private static final Hashtable nameToLogger = new Hashtable();
	private static ILogger[] loggers = new ILogger[ 0 ];
	private static int codes;

	static
	{
		// The default logger starts with interest 0, so nothing is logged until startLogging.
		addLogger( "default", new WriterLogger( 0L ) );
	}

	/**
	 * Returns the code of the named event, giving a new name the next free bit.
	 */
	public static synchronized long getCode( String name )
	{
		// Synchronized so two threads never give one name two bits or one bit to two names.
		Long code = (Long) nameToCode.get( name );
		if ( code == null )
		{
			// Names get bits in order: the first 1L, the second 2L, the third 4L.
			code = new Long( 1L << codes++ );
			nameToCode.put( name, code );
			codeToName.put( code, name );
		}

		return code.longValue();
	}

	public static boolean isLogging( long code )
	{
		// Read once into a local, since addLogger replaces the array instead of changing it.
		ILogger[] current = loggers;
		for ( int i = 0; i < current.length; i++ )
			if ( current[ i ].isLogging( code ) )
				return true;

		return false;
	}

	public static boolean isLogging( String event )
	{
		// An unknown name is given a new bit here.
		return isLogging( getCode( event ) );
	}

	/**
	 * Makes the default logger log the named event.
	 */
	public static void startLogging( String event )
	{
		getLogger( "default" ).startLogging( getCode( event ) );
	}

	public static ILogger getLogger( String name )
	{
		return (ILogger) nameToLogger.get( name );
	}

	/**
	 * Passes the event to every logger interested in its code.
	 */
	public static void log( long code, Object info )
	{
		// A code that ORs several events has no name and is passed on with a null event.
		String event = (String) codeToName.get( new Long( code ) );
		Date time = new Date();
		ILogger[] current = loggers;
		for ( int i = 0; i < current.length; i++ )
			if ( current[ i ].isLogging( code ) )
				current[ i ].event( event, info, time );
	}

	/**
	 * Logs the throwable with its stack trace.
	 */
	public static void log( long code, Throwable throwable )
	{
		log( code, getStackTrace( throwable ) );
	}

	public static void log( long code, String message, Throwable throwable )
	{
		log( code, message + "\n" + getStackTrace( throwable ) );
	}

	public static void log( String event, Object info )
	{
		if ( info instanceof Throwable )
			log( getCode( event ), (Throwable) info );
		else
			log( getCode( event ), info );
	}

	/**
	 * Passes a message to every logger, whatever its interests.
	 */
	public static void log( String message )
	{
		Date time = new Date();
		ILogger[] current = loggers;
		for ( int i = 0; i < current.length; i++ )
			current[ i ].event( "LOG", message, time );
	}

	private static synchronized void addLogger( String name, ILogger logger )
	{
		ILogger[] added = new ILogger[ loggers.length + 1 ];
		System.arraycopy( loggers, 0, added, 0, loggers.length );
		added[ loggers.length ] = logger;
		loggers = added;
		nameToLogger.put( name, logger );
	}

	private static String getStackTrace( Throwable throwable )
	{
		StringWriter writer = new StringWriter();
		throwable.printStackTrace( new PrintWriter( writer ) );
		// trim drops the trailing line end that printStackTrace writes.
		return writer.toString().trim();
	}
}
