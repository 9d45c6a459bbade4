/*
 * Keeps a static list of server launchers, seeded with the HTTP and JMS launchers when the class
 * loads. getLauncherFor returns the first launcher whose canStart accepts the url, or null.
 */
package electric.application.launcher;

import electric.util.ArrayUtil;

/**
@exclude
**/

public class Launchers
{

static private IServerLauncher launchers[];

static
{
	launchers = new IServerLauncher[0];
	initLaunchers();
}

public static void initLaunchers()
{
addLauncher( new HTTPLauncher() );
addLauncher( new JMSLauncher() );

}

public static void addLauncher( IServerLauncher launcher )
{
launchers = (IServerLauncher[])ArrayUtil.addElement( launchers, launcher );
}

public static IServerLauncher getLauncherFor( String url )
{
for ( int i=0; i<launchers.length; i++ )
{
	if ( launchers[i].canStart(url) )
		return launchers[i];
}

return null;
}

public static IServerLauncher[] getAllLaunchers()
{
// Returns the internal array itself.
return launchers;
}
}
