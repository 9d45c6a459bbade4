/*
 * Stand-in for the operator's servers, which are outside this code: publishes the stand-in's
 * four services with the platform, so that the client library binds to them.
 */
package stubs.operator;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.HTTP;

import java.io.File;
import java.io.IOException;

/**
 * Starts the operator's services at a url such as http://localhost:8080/operator, with the
 * clients and subscribers of a data file (see Operator). Their WSDLs are then at
 * <url>/location.wsdl, <url>/billing.wsdl, <url>/messaging.wsdl and <url>/validation.wsdl.
 * <pre>
 * usage: OperatorServer url datafile
 * </pre>
 */

public class OperatorServer
{
	public static void main( String[] args ) throws Exception
	{
		if ( args.length != 2 )
		{
			System.err.println( "usage: OperatorServer url datafile" );
			System.exit( 1 );
		}

		startup( args[ 0 ], new Operator( new File( args[ 1 ] ) ) );
		System.out.println( "operator services at " + args[ 0 ] );
	}

	/**
	 * Publishes the services over the operator's data at the url; they run until the platform's
	 * web server is shut down.
	 */
	public static void startup( String url, Operator operator ) throws IOException, RegistryException
	{
		HTTP.startup( url );
		Registry.publish( "location", new Location( operator ) );
		Registry.publish( "billing", new Billing( operator ) );
		Registry.publish( "messaging", new Messaging( operator ) );
		Registry.publish( "validation", new Validation( operator ) );
	}
}
