/*
 * Starts HTTP SOAP endpoints through HTTP.startup and can assign a security realm to the returned
 * HTTPContext. startFromConfig reads each httpSoapServer element and passes its url, registryPath
 * and realm to the three-argument start. shutdownFromConfig walks the same elements and shuts each
 * endpoint down by its trimmed url.
 */
package electric.application.launcher;

import electric.security.Realms;
import electric.server.http.HTTP;
import electric.servlet.HTTPContext;
import electric.util.log.Log;
import electric.xml.Element;

import java.util.Enumeration;

/**
@exclude
**/

public class HTTPLauncher implements IServerLauncher
{
// log deployment event type
private static final long DEPLOYMENT_EVENT = Log.getCode("DEPLOYMENT");

public boolean canStart( String url )
{
// The prefix check ignores case, so an https url also matches.
return url.toLowerCase().startsWith("http");
}

public void start( String url, String registryPath ) throws Exception
{
HTTP.startup( url, registryPath );
}

/**
 * A null or empty realmName leaves the context without an assigned realm.
 */
public void start( String url, String registryPath, String realmName ) throws Exception
{
// start server
HTTPContext context = HTTP.startup( url, registryPath );

// assign realm if specified
if ( realmName != null && !realmName.equals("") )
	context.setRealm( Realms.getRealm( realmName ) );
}

public void startFromConfig( Element config ) throws Exception
{
// start all services specified in the config object
for ( Enumeration enumeration = config.getElements("httpSoapServer"); enumeration.hasMoreElements(); )
{
	Element httpEndpoint = (Element)enumeration.nextElement();
	start( httpEndpoint.getTrimTextString("url"), httpEndpoint.getString("registryPath"), httpEndpoint.getString("realm") );
}
}

public void shutdownFromConfig( Element config ) throws Exception
{
for ( Enumeration e=config.getElements("httpSoapServer"); e.hasMoreElements(); )
{
	Element httpEndpoint = (Element)e.nextElement();
	String urlString = httpEndpoint.getTrimTextString("url");
	// Only the url is needed to shut down, trimmed the same way as when the endpoint was started.
	HTTP.shutdown( urlString );
}
}
}
