package electric.session;

import electric.servlet.sessions.HTTPSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A periodic task that invalidates the expired sessions of a table of sessions by id.
 */

public final class SessionReaper implements Runnable
{
	private Hashtable idToSession;

	public SessionReaper( Hashtable idToSession )
	{
		this.idToSession = idToSession;
	}

	public void run()
	{
		// a copy, since invalidating removes the session from the table
		Hashtable sessions = (Hashtable) idToSession.clone();
		for ( Enumeration e = sessions.elements(); e.hasMoreElements(); )
		{
			HTTPSession session = (HTTPSession) e.nextElement();
			// Invalidating removes the session from its context; unexpired sessions are left
			// alone.
			if ( session.expired() )
				session.invalidate();
		}
	}
}
