package electric.application.launcher;

import electric.xml.Element;

/**
@exclude
**/

public interface IServerLauncher
{
/**
 * @returns true if this launched is capable of starting an enpoint of type defined
 * in the given url.
 */
public boolean canStart( String url );

/**
 * start this launcher
 */
public void start( String url, String registryPath ) throws Exception;

/**
 * start all endpoints specified in the config
 */
public void startFromConfig( Element config ) throws Exception;

/**
 * shutdown all endpoints specified in the config
 */
public void shutdownFromConfig( Element config ) throws Exception;
}
