package electric.servlet.cookies;

import electric.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A periodic task that drops the expired cookies from a table of CookieHolder[] by context.
 */

final class CookieReaper implements Runnable
{
	private Hashtable contextToCookieHolders;

	CookieReaper( Hashtable contextToCookieHolders )
	{
		this.contextToCookieHolders = contextToCookieHolders;
	}

	public void run()
	{
		// Cookies.addCookie locks the same class, so no holder added meanwhile is lost
		synchronized ( Cookies.class )
		{
			// The loop runs over the keys of a copy, because the table itself is changed inside
			// the loop.
			for ( Enumeration e = ((Hashtable) contextToCookieHolders.clone()).keys(); e.hasMoreElements(); )
			{
				Object context = e.nextElement();
				CookieHolder[] holders = (CookieHolder[]) contextToCookieHolders.get( context );
				for ( int i = 0; i < holders.length; i++ )
					if ( holders[ i ].expired() )
						holders = (CookieHolder[]) ArrayUtil.removeElementAt( holders, i-- );

				// A context left with no holders is dropped from the table.
				if ( holders.length == 0 )
					contextToCookieHolders.remove( context );
				else
					contextToCookieHolders.put( context, holders );
			}
		}
	}
}
