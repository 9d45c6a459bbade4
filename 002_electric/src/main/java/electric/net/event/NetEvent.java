package electric.net.event;

import electric.util.XURL;

import java.io.IOException;

/**
 * A failure to reach an endpoint. While the failure is recent, only a few
 * more tries are allowed; after the retry period the endpoint may be tried
 * again.
 */

public final class NetEvent
{
	private static final int MAX_RETRIES = 3;
	/**
	 * In milliseconds: one minute.
	 */
	private static final long RETRY_PERIOD = 60000;

	private XURL endpoint;
	private IOException exception;
	private long time;
	private int occurrences;
	private int retries;

	public NetEvent( XURL endpoint, IOException exception )
	{
		this.endpoint = endpoint;
		this.exception = exception;
		this.time = System.currentTimeMillis();
		this.occurrences = 1;
	}

	public XURL getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Returns true if the endpoint may be tried again: once the retry period has
	 * passed since the last failure, or while tries remain.
	 */

	public synchronized boolean retry()
	{
		// time holds the last failure, from the constructor or reoccurred; once more than 60000 ms
		// have passed, the count starts again.
		if ( System.currentTimeMillis() - time > RETRY_PERIOD )
			retries = 0;

		// Post-increment: the first three calls in a period return true and the fourth returns
		// false.
		return retries++ < MAX_RETRIES;
	}

	/**
	 * Throws the exception of the failure again.
	 */

	public void rethrow() throws IOException
	{
		throw exception;
	}

	/**
	 * Returns true if the failure is of the same kind at the same endpoint.
	 */

	public boolean matches( XURL endpoint, IOException exception )
	{
		// Exception classes must be identical; a subclass does not match.
		return this.endpoint.equals( endpoint ) && this.exception.getClass() == exception.getClass();
	}

	/**
	 * Records that the failure happened again.
	 */

	public synchronized void reoccurred()
	{
		time = System.currentTimeMillis();
		occurrences++;
	}
}
