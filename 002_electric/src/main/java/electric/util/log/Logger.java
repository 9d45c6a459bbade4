package electric.util.log;

/**
 * A logger that keeps its interests as a mask of event codes. Subclasses
 * say how an event is written out.
 */

public abstract class Logger implements ILogger
{
	private long interests;

	public Logger( long interests )
	{
		this.interests = interests;
	}

	public boolean isLogging( long code )
	{
		// True when any bit of code is in the mask, not only when all of its bits are.
		return ( interests & code ) != 0;
	}

	public synchronized void startLogging( long code )
	{
		interests |= code;
	}
}
