package electric.proxy.tools;

import static org.junit.Assert.*;

import electric.registry.Exchange;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.io.Streams;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Invoke, run as its users run it in a JVM of its own, reads the WSDL of a running
 * service, calls the operation with string arguments and prints the result.
 */
public class InvokeTest
{
	@Test
	public void invokeCallsTheOperationAndPrintsTheResult() throws Exception
	{
		// A free port is found by binding to port 0 and closing the socket again.
		ServerSocket socket = new ServerSocket( 0 );
		String url = "http://localhost:" + socket.getLocalPort() + "/soap";
		socket.close();

		HTTP.startup( url );
		try
		{
			Registry.publish( "invoke/exchange", new Exchange() );

			String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
			// The child JVM gets this JVM's class path and electric.home.
			ProcessBuilder builder = new ProcessBuilder( new String[]{ java, "-cp", System.getProperty( "java.class.path" ),
				"-Delectric.home=" + System.getProperty( "electric.home" ), "electric.proxy.tools.Invoke",
				url + "/invoke/exchange.wsdl", "getRate", "usa", "japan" } );
			builder.redirectErrorStream( true );
			Process process = builder.start();
			// All output is read before waiting, so the child cannot block on a full pipe.
			String output = new String( Streams.readFully( process.getInputStream() ) );
			assertTrue( process.waitFor( 60, TimeUnit.SECONDS ) );
			// 2.5 is japan's 2.5 divided by usa's 1.0.
			assertTrue( output, output.indexOf( "result = 2.5" ) != -1 );
		}
		finally
		{
			HTTP.shutdown( url );
		}
	}
}
