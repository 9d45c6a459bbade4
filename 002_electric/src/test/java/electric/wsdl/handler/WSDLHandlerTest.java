package electric.wsdl.handler;

import electric.registry.Exchange;
import electric.registry.IExchange;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Context;
import electric.util.io.Streams;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The WSDL of a published service is served at <service url>.wsdl, with the address of
 * the service on that server, and a file copy of it binds to the service; a service whose
 * interface does not load serves none.
 */
public class WSDLHandlerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesTheWSDLOfAServiceAndAFileCopyOfItBinds() throws Exception
	{
		// A free port is found by binding port 0 and closing the socket again before HTTP listens
		// there.
		ServerSocket socket = new ServerSocket( 0 );
		String url = "http://localhost:" + socket.getLocalPort() + "/soap";
		socket.close();

		HTTP.startup( url );
		try
		{
			Registry.publish( "wsdl/exchange", new Exchange() );

			// A service's WSDL is at its url with ".wsdl" appended.
			HttpURLConnection connection = (HttpURLConnection) new URL( url + "/wsdl/exchange.wsdl" ).openConnection();
			assertEquals( 200, connection.getResponseCode() );
			assertTrue( connection.getContentType().startsWith( "text/xml" ) );
			InputStream in = connection.getInputStream();
			byte[] wsdl = Streams.readFully( in );
			in.close();

			Element port = new Document( wsdl ).getRoot().getElement( "service" ).getElement( "port" );
			// The port address names the service at this server's url.
			assertEquals( url + "/wsdl/exchange", port.getElement( "address" ).getAttributeValue( "location" ) );

			connection = (HttpURLConnection) new URL( url + "/wsdl/nosuch.wsdl" ).openConnection();
			assertTrue( connection.getResponseCode() != 200 );

			// a service whose interface does not load serves no WSDL, on the first request or later
			Context context = new Context();
			context.addProperty( "interface", "electric.registry.IMissing" );
			Registry.publish( "wsdl/missing", new Exchange(), context );
			// The second request checks that the first failure leaves nothing behind that would
			// serve a WSDL later.
			for ( int i = 0; i < 2; i++ )
			{
				connection = (HttpURLConnection) new URL( url + "/wsdl/missing.wsdl" ).openConnection();
				assertTrue( "request " + i, connection.getResponseCode() != 200 );
			}

			File file = new File( folder.getRoot(), "exchange.wsdl" );
			FileOutputStream out = new FileOutputStream( file );
			out.write( wsdl );
			out.close();

			// The file itself has no server behind it; the call reaches the running service
			// through the address held in the WSDL.
			IExchange exchange = (IExchange) Registry.bind( file.toURI().toString(), IExchange.class );
			assertEquals( 2.5, exchange.getRate( "usa", "japan" ), 0.0 );
		}
		finally
		{
			// Shutdown is in finally so the port is freed even when an assertion fails.
			HTTP.shutdown( url );
		}
	}
}
