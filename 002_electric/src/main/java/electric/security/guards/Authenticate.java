package electric.security.guards;

import electric.security.IGuard;
import electric.security.IRealm;

/**
 * A guard that lets through any user the realm has authenticated.
 */

public class Authenticate implements IGuard
{

	/**
	 * It holds no state, so one instance can guard any number of paths.
	 */
	public Authenticate()
	{
	}


/**
 * Only users the realm has already authenticated are checked, so all pass.
 */
	public void check( IRealm realm, String user ) throws SecurityException
	{
	}

}
