package electric.util.log;

import java.util.Date;

/**
 * Receives the logged events it is interested in. Interests are the
 * bitwise OR of event codes from Log.getCode.
 */

public interface ILogger
{
	/**
	 * Returns true if this logger wants events with the given code.
	 */
	boolean isLogging( long code );

	/**
	 * Adds the events with the given code to this logger's interests.
	 */
	void startLogging( long code );

	/**
	 * Called when an event this logger is interested in occurs.
	 */
	void event( String event, Object info, Date time );
}
