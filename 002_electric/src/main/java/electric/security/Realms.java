package electric.security;

import java.util.Hashtable;

/**
 * The realms known to the platform, by name.
 *
 * @see		electric.security.IRealm
 *
 */

public class Realms
{

	/**
 * maps realm name to realm
 */
	private final static Hashtable nameToRealm = new Hashtable();


	/**
 * @return the realm with the specified name, or null
 */
	public static IRealm getRealm( String name )
	{
		// Hashtable rejects a null key, so a null name throws NullPointerException instead of
		// returning null.
		return (IRealm)nameToRealm.get( name );
	}


	/**
 * adds a realm under its name, replacing any realm of that name
 */
	public static void addRealm( IRealm realm )
	{
		// Kept under the name it has now. A realm whose getName() later changes stays under the
		// old name.
		nameToRealm.put( realm.getName(), realm );
	}

}
