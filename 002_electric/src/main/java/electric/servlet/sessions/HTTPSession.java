package electric.servlet.sessions;

import electric.servlet.HTTPContext;
import electric.util.UUID;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * A session of an HTTPContext, found again by the id that its cookie carries. It expires when
 * it is not accessed for its max inactive interval, after which the session reaper
 * invalidates it.
 */

public final class HTTPSession implements HttpSession
{
	/**
	 * This value is static and read only when a session is created, so a change affects new
	 * sessions only.
	 */
	private static int defaultTimeout = 30 * 60;  // seconds

	private String id = new UUID().getKey();
	private HTTPContext context;
	private Hashtable attributes = new Hashtable();
	private long creationTime = System.currentTimeMillis();
	/**
	 * Starting at creationTime makes a session that is never accessed expire one interval after it
	 * was created.
	 */
	private long lastAccessedTime = creationTime;
	private int maxInactiveInterval = defaultTimeout;
	private boolean isNew = true;

	/**
	 * Creates a session in the specified context.
	 */

	public HTTPSession( HTTPContext context )
	{
		this.context = context;
	}

	/**
	 * Sets the timeout in seconds given to new sessions; a negative timeout means never.
	 */

	public static void setDefaultTimeout( int timeout )
	{
		defaultTimeout = timeout;
	}

	public static int getDefaultTimeout()
	{
		return defaultTimeout;
	}

	public String getId()
	{
		return id;
	}

	public ServletContext getServletContext()
	{
		return context;
	}

	/**
	 * Records a request of the client in this session.
	 */

	public void accessed()
	{
		lastAccessedTime = System.currentTimeMillis();
		// A session stops being new at the first request that accesses it.
		isNew = false;
	}

	/**
	 * Returns true if the session has not been accessed for its max inactive interval.
	 */

	public boolean expired()
	{
		// A negative interval never expires. The default of 1800 s expires after more than
		// 1,800,000 ms without access.
		return maxInactiveInterval >= 0 && System.currentTimeMillis() - lastAccessedTime > maxInactiveInterval * 1000L;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public long getLastAccessedTime()
	{
		return lastAccessedTime;
	}

	public void setMaxInactiveInterval( int interval )
	{
		maxInactiveInterval = interval;
	}

	public int getMaxInactiveInterval()
	{
		return maxInactiveInterval;
	}

	public boolean isNew()
	{
		return isNew;
	}

	/**
	 * Removes the session from its context.
	 */

	public void invalidate()
	{
		// The session leaves its context before its attributes are cleared.
		context.removeSession( id );
		attributes.clear();
	}

	public HttpSessionContext getSessionContext()
	{
		return null;
	}

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	public void setAttribute( String name, Object value )
	{
		// A null value removes the name instead, since a Hashtable cannot hold null values.
		if ( value == null )
			attributes.remove( name );
		else
			attributes.put( name, value );
	}

	public void removeAttribute( String name )
	{
		attributes.remove( name );
	}

	public Object getValue( String name )
	{
		return getAttribute( name );
	}

	public String[] getValueNames()
	{
		// Holding the table's lock keeps the size and the keys consistent with concurrent puts and
		// removes.
		synchronized ( attributes )
		{
			String[] names = new String[ attributes.size() ];
			int i = 0;
			for ( Enumeration e = attributes.keys(); e.hasMoreElements(); )
				names[ i++ ] = (String) e.nextElement();

			return names;
		}
	}

	public void putValue( String name, Object value )
	{
		setAttribute( name, value );
	}

	public void removeValue( String name )
	{
		removeAttribute( name );
	}
}
