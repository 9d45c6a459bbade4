package electric.security;

/**
 * A guard decides whether an authenticated user may pass.
 *
 * @see		electric.security.guards.path.IPathGuards
 *
 */

public interface IGuard
{

/**
 * @param realm realm that authenticated the user
 * @param user name of user
 * @throws SecurityException if the user may not pass
 */
	public void check( IRealm realm, String user ) throws SecurityException;

}
