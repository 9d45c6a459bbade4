package electric.getpost;

import static org.junit.Assert.*;

import electric.application.Echo;
import electric.getpost.wsdl.HTTPBinding;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.service.IService;
import electric.util.Context;
import electric.util.io.Streams;
import electric.wsdl.Binding;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An operation of a published service called with HTTP GET and with a form POST, the
 * error answers, and the GET/POST bindings that Java2WSDL -g writes.
 */
public class GetPostHandlerTest
{
	/**
	 * A new folder for each test, used for Java2WSDL's output.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String url;
	private static String a;
	private static String b;

	@BeforeClass
	public static void startServer() throws Exception
	{
		ServerSocket socket = new ServerSocket( 0 );
		url = "http://localhost:" + socket.getLocalPort() + "/getpost";
		socket.close();

		HTTP.startup( url );
		Registry.publish( "adder", new Adder() );

		// the argument names are those of the service's WSDL
		PortType portType = (PortType) ((IService) Registry.get( "adder" )).getWSDL().getPortTypes().nextElement();
		String[] names = portType.getOperations()[ 0 ].getArgNames();
		a = names[ 0 ];
		b = names[ 1 ];
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		HTTP.shutdown( url );
	}

	@Test
	public void operationIsCalledWithGetAndPost() throws Exception
	{
		// GET with the arguments in the query: 2 + 3 answers 5.
		assertEquals( "200 5", call( url + "/adder/add?" + a + "=2&" + b + "=3", null ) );
		// POST with the form fields in reverse order, so arguments are matched by name: 4 + 3 is
		// 7.
		assertEquals( "200 7", call( url + "/adder/add", b + "=3&" + a + "=4" ) );
	}

	@Test
	public void queryValuesAreDecodedOnce() throws Exception
	{
		Registry.publish( "echo", new Echo( "e" ) );
		PortType portType = (PortType) ((IService) Registry.get( "echo" )).getWSDL().getPortTypes().nextElement();
		String s = portType.getOperations()[ 0 ].getArgNames()[ 0 ];
		// %2B and %26 decode once to '+' and '&'. A second decoding would turn '+' into a space.
		// The '&' comes back escaped in the XML answer.
		assertEquals( "200 e:a+b&amp;c", call( url + "/echo/echo?" + s + "=a%2Bb%26c", null ) );
	}

	@Test
	public void missingOrBadArgumentIsAnError() throws Exception
	{
		// An unknown argument "x" in place of the second is 400. A value that is not an int is
		// 500.
		assertEquals( 400, status( url + "/adder/add?" + a + "=2&x=3" ) );
		assertEquals( 500, status( url + "/adder/add?" + a + "=2&" + b + "=three" ) );
	}

	@Test
	public void java2wsdlWritesGetAndPostBindings() throws Exception
	{
		File dir = folder.newFolder();
		Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
			"-cp", System.getProperty( "java.class.path" ), "-Delectric.home=" + System.getProperty( "electric.home" ),
			"electric.wsdl.tools.Java2WSDL", "electric.getpost.Adder", "-g", "-d", dir.getPath(), "-e", url + "/adder" ).inheritIO().start();
		assertEquals( 0, process.waitFor() );

		WSDL wsdl = new WSDL( new File( dir, "Adder.wsdl" ).toURI().toString(), new Context(), null );
		String verbs = "";
		for ( Enumeration e = wsdl.getBindings(); e.hasMoreElements(); )
		{
			Binding binding = (Binding) e.nextElement();
			// Every binding must be an HTTPBinding, GET before POST.
			verbs += ((HTTPBinding) binding).isGet() ? "GET " : "POST ";
		}

		assertEquals( "GET POST ", verbs );
		assertEquals( url + "/adder", wsdl.getEndpoints()[ 0 ].toString() );
	}

	// returns the status and the text of the <Body> of the answer
	private static String call( String address, String form ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( address ).openConnection();
		if ( form != null )
		{
			connection.setDoOutput( true );
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			connection.getOutputStream().write( form.getBytes( "UTF-8" ) );
		}

		// getInputStream throws for error statuses, so call suits only successful answers.
		// status() is for the others.
		InputStream in = connection.getInputStream();
		String xml = new String( Streams.readFully( in ), "UTF-8" );
		in.close();
		// This is the text after the first "<Body" tag up to "</Body>", so the answer must use
		// those unprefixed names.
		return connection.getResponseCode() + " " + xml.substring( xml.indexOf( '>', xml.indexOf( "<Body" ) ) + 1, xml.indexOf( "</Body>" ) );
	}

	private static int status( String address ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( address ).openConnection();
		// getResponseCode answers 4xx and 5xx without throwing.
		int status = connection.getResponseCode();
		connection.disconnect();
		return status;
	}
}
