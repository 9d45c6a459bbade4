package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;

/**
 * The guards that protect paths.
 *
 * @see		electric.security.IGuard
 *
 */

public interface IPathGuards
{

/**
 * @param path path, such as "/secure"
 * @return the guards assigned to exactly that path
 */
	public Enumeration getGuards( String path );

/**
 * @return true if no path has a guard
 */
	public boolean isEmpty();

/**
 * @param path path to protect
 * @param guard guard to add to the path
 */
	public void addGuard( String path, IGuard guard );

}
