package electric.servlet.cookies;

import javax.servlet.http.Cookie;

/**
 * Holds a cookie kept by the client side together with the time it was received, so that it
 * can tell when the cookie's max age has run out.
 */

public final class CookieHolder
{
	public Cookie cookie;
	private long received = System.currentTimeMillis();

	public CookieHolder( Cookie cookie )
	{
		this.cookie = cookie;
	}

	/**
	 * Returns true if the cookie's max age has passed; a negative max age never does.
	 */

	public boolean expired()
	{
		// Max age is in seconds; the 1000L keeps the product in long. A max age of 60 expires
		// 60000 ms after receipt, and 0 expires at once.
		return cookie.getMaxAge() >= 0 && System.currentTimeMillis() - received >= cookie.getMaxAge() * 1000L;
	}
}
