/*
 * Stand-in for a UDDI registry server, which is outside this code: starts one on this machine.
 */
package stubs.uddi;

import electric.registry.Registry;
import electric.server.http.HTTP;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts an in-memory UDDIRegistry on this machine. Its inquiry URL is url + "/inquire" and its
 * publishing URL url + "/publish"; the publishers are the user=password lines of the properties
 * file.
 *
 * usage: java stubs.uddi.UDDIServer [url [users.properties]]
 */
public final class UDDIServer
{
	public static final String DEFAULT_URL = "http://localhost:8080/registry";

	public static void main( String[] args ) throws Exception
	{
		Properties users = new Properties();

		if ( args.length > 1 )
		{
			InputStream in = new FileInputStream( args[ 1 ] );

			try
			{
				users.load( in );
			}
			finally
			{
				in.close();
			}
		}

		String[] urls = start( args.length > 0 ? args[ 0 ] : DEFAULT_URL, new UDDIRegistry( users ) );
		System.out.println( "UDDI inquiry at " + urls[ 0 ] );
		System.out.println( "UDDI publishing at " + urls[ 1 ] + " for " + users.size() + " user(s)" );
	}

	/**
	 * publishes the registry at the url and returns its inquiry and publishing URLs
	 */
	public static String[] start( String url, UDDIRegistry registry ) throws Exception
	{
		HTTP.startup( url );
		UDDIService service = new UDDIService( registry );
		// Both names get the same service, so either URL accepts inquiry and publishing messages
		// alike.
		Registry.publish( "inquire", service );
		Registry.publish( "publish", service );
		return new String[]{ url + "/inquire", url + "/publish" };
	}
}
