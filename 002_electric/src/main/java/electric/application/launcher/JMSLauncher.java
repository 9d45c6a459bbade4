/*
 * Starts JMS SOAP endpoints: canStart accepts any url starting with jms in any case, and
 * startFromConfig starts one endpoint per jmsSoapServer element.
 */
package electric.application.launcher;

import electric.server.jms.JMS;
import electric.xml.Element;

import java.util.Enumeration;

public class JMSLauncher implements IServerLauncher
{
public boolean canStart( String url )
{
return url.toLowerCase().startsWith("jms");
}

public void start( String url, String registryPath ) throws Exception
{
JMS.startup( url, registryPath );
}

public void startFromConfig( Element config ) throws Exception
{
// start all services specified in the config object
for ( Enumeration enumeration = config.getElements("jmsSoapServer"); enumeration.hasMoreElements(); )
{
	Element endpoint = (Element)enumeration.nextElement();
	start( endpoint.getTrimTextString("url"), endpoint.getTrimTextString("registryPath") );
}
}

public void shutdownFromConfig( Element config ) throws Exception
{
// The config is ignored, and JMS.shutdown is called once however many endpoints were started.
JMS.shutdown();
}
}
