/*
 * Starts one SOAP HTTP server for the whole class on a free port. It publishes two Exchange
 * instances, a default one at exchange and one with style document at literal/exchange. Tests bind
 * typed or untyped proxies from the served WSDL, and the two binding tests run the same calls
 * through both styles. Other tests publish more services on the shared server, add a guard to it
 * or start a second server, so whatever one test adds stays in place for the others. The remaining
 * tests cover fault decoding, refused calls and unreachable endpoints.
 */
package electric.registry;

import static org.junit.Assert.*;

import electric.holder.StringInOut;
import electric.holder.intOut;
import electric.proxy.IProxy;
import electric.security.basic.BasicRealm;
import electric.server.http.HTTP;
import electric.service.IService;
import electric.servlet.HTTPContext;
import electric.util.Context;
import electric.soap.SOAPException;
import electric.util.io.Streams;
import electric.xml.Document;
import electric.xml.io.Mappings;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An object published with HTTP.startup and Registry.publish is called through the proxy
 * that Registry.bind returns, rpc/encoded and document/literal; then the registry's paths, roots
 * and guards, and the error paths of a call.
 */
public class RegistryBindTest
{
	private static String url;
	/**
	 * The HTTPContext that startup returns; the guard test sets a realm and a guard on it.
	 */
	private static HTTPContext server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		url = "http://localhost:" + freePort() + "/soap";
		server = HTTP.startup( url );
		Registry.publish( "exchange", new Exchange() );

		Context context = new Context();
		context.setProperty( "style", "document" );
		// The document style makes this copy of the service document/literal, while the one above
		// keeps the default rpc/encoded.
		Registry.publish( "literal/exchange", new Exchange(), context );
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		HTTP.shutdown( url );
	}

	static int freePort() throws Exception
	{
		// Binds port 0 to learn a free port, then releases it so the server can take it.
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	// beans and arrays go both ways, the declared exception comes back as itself, and a
	// one-way call reaches the service
	private static void callExchange( IExchange exchange ) throws Exception
	{
		exchange.remember( "one-way", null );
		// recall runs straight after the one-way call and expects its text to have already reached
		// the service.
		assertEquals( "one-way", exchange.recall() );

		assertEquals( 2.5, exchange.getRate( "usa", "japan" ), 0.0 );

		// The order is kept: uk (0.5) comes first, japan (2.5) second.
		Quote[] quotes = exchange.getQuotes( new String[]{ "uk", "japan" } );
		assertEquals( 2, quotes.length );
		assertEquals( "japan", quotes[ 1 ].country );
		assertEquals( 0.5, quotes[ 0 ].rate, 0.0 );

		// b wins with 3.0 over 1.5, which shows bean arrays travel to the service and a bean comes
		// back.
		Quote best = exchange.best( new Quote[]{ new Quote( "a", 1.5 ), new Quote( "b", 3.0 ) } );
		assertEquals( "b", best.country );
		assertEquals( 3.0, best.rate, 0.0 );

		try
		{
			// mars is unknown, so the service throws, and the proxy must rethrow a RateException
			// that carries the server's message.
			exchange.getRate( "usa", "mars" );
			fail( "no exception for an unknown country" );
		}
		catch ( RateException exception )
		{
			assertTrue( exception.getMessage(), exception.getMessage().indexOf( "unknown country mars" ) != -1 );
		}
	}

	@Test
	public void rpcEncodedCallCarriesBeansArraysAndTheDeclaredException() throws Exception
	{
		callExchange( (IExchange) Registry.bind( url + "/exchange.wsdl", IExchange.class ) );
	}

	@Test
	public void documentLiteralCallCarriesBeansArraysAndTheDeclaredException() throws Exception
	{
		callExchange( (IExchange) Registry.bind( url + "/literal/exchange.wsdl", IExchange.class ) );
	}

	/**
	 * a bean that counts the instances made of it
	 */
	public static class Memo
	{
		/**
		 * Counts constructor calls; the fault test resets it and checks that decoding a fault
		 * never builds a Memo.
		 */
		static int made;

		public Memo()
		{
			made++;
		}

		public Memo( String text )
		{
			made++;
		}
	}

	// a fault as a peer sends it, naming a class and typing the object that goes with it
	private static Throwable causeOf( String name, String type ) throws Exception
	{
		// Builds a SOAP fault with a tme:exception element that names a class and types its
		// object, then returns the throwable the SOAPException restores, or null.
		return new SOAPException( new Document( "<soap:Fault xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>"
			+ "<faultcode>soap:Server</faultcode><faultstring>no rate</faultstring><tme:exception xmlns:tme='"
			+ SchemaProperties.getTmeNamespace() + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:n='"
			+ Mappings.getNamespace( "electric.registry" ) + "'><name>" + name + "</name><object xsi:type='n:" + type
			+ "'/></tme:exception></soap:Fault>" ).getRoot() ).getCause();
	}

	@Test
	public void aFaultRestoresOnlyTheThrowableItNames() throws Exception
	{
		Memo.made = 0;
		Throwable cause = causeOf( RateException.class.getName(), "RateException" );
		assertTrue( String.valueOf( cause ), cause instanceof RateException );
		// Memo is not a Throwable, so a fault naming it restores nothing.
		assertNull( causeOf( Memo.class.getName(), "RegistryBindTest$Memo" ) );
		// The name decides the class: with RateException named, the Memo type is ignored and the
		// faultstring becomes the message.
		cause = causeOf( RateException.class.getName(), "RegistryBindTest$Memo" );
		assertTrue( String.valueOf( cause ), cause instanceof RateException );
		assertEquals( "no rate", cause.getMessage() );
		assertEquals( 0, Memo.made );
	}

	@Test
	public void holdersCarryOutAndInOutArguments() throws Exception
	{
		// Published here rather than in startServer; the shared server serves it from now on.
		Registry.publish( "splitter", new Splitter() );
		ISplitter splitter = (ISplitter) Registry.bind( url + "/splitter.wsdl", ISplitter.class );

		intOut length = new intOut();
		StringInOut tail = new StringInOut( "x" );
		// split("abcd") sets length to 4, turns the in/out tail x into x! and returns 2; all three
		// must come back.
		assertEquals( 2, splitter.split( "abcd", length, tail ) );
		assertEquals( 4, length.value );
		assertEquals( "x!", tail.value );
	}

	@Test
	public void publishedPathsAreFoundListedExposedAndRemoved() throws Exception
	{
		// The path has leading, doubled and trailing slashes, yet it is found as a/b, listed as b
		// under /a and reported as /a/b.
		Object service = Registry.publish( "/a//b/", new Exchange() );
		assertTrue( service instanceof IService );
		assertSame( service, Registry.get( "a/b" ) );
		assertEquals( "b", Registry.getDirectory( "/a" ).keys().nextElement() );
		assertEquals( "/a/b", Registry.getPath( "/", service ) );
		// getAllPaths is expected to include the server's URL joined to the path.
		assertTrue( Arrays.asList( Registry.getAllPaths( service ) ).contains( url + "/a/b" ) );

		Registry.unpublish( "/a/b" );
		assertNull( Registry.get( "/a/b" ) );
		try
		{
			// Unpublishing a path that is no longer there throws RegistryException.
			Registry.unpublish( "/a/b" );
			fail( "unpublished twice" );
		}
		catch ( RegistryException exception )
		{
		}
	}

	@Test
	public void aServerWithARegistryRootExposesThatFolder() throws Throwable
	{
		String other = "http://localhost:" + freePort() + "/other";
		// This server is rooted at the registry folder svc, so /other/exchange.wsdl reaches the
		// service published at svc/exchange.
		HTTP.startup( other, "/svc/" );
		try
		{
			Registry.publish( "svc/exchange", new Exchange() );
			IExchange exchange = (IExchange) Registry.bind( other + "/exchange.wsdl", IExchange.class );
			assertEquals( 2.5, exchange.getRate( "usa", "japan" ), 0.0 );

			// both servers expose it, so its WSDL has a port on each over one binding
			assertEquals( new Double( 2.5 ), Registry.bind( other + "/exchange.wsdl" ).invoke( "getRate", new String[]{ "usa", "japan" } ) );
		}
		finally
		{
			HTTP.shutdown( other );
		}
	}

	@Test
	public void aGuardOnARegistryFolderAsksForCredentials() throws Exception
	{
		BasicRealm realm = new BasicRealm( "test" );
		realm.addPrincipal( "ann", "secret" );
		server.setRealm( realm );
		// Puts everything under /guarded on the shared server behind the realm set just above.
		server.addGuard( "/guarded" );
		Registry.publish( "guarded/exchange", new Exchange() );

		// The bind succeeds without credentials; only the call after it is refused.
		IExchange exchange = (IExchange) Registry.bind( url + "/guarded/exchange.wsdl", IExchange.class );
		try
		{
			exchange.getRate( "usa", "japan" );
			fail( "called a guarded service without credentials" );
		}
		catch ( SecurityException expected )
		{
		}

		Context context = new Context();
		context.setProperty( "authUser", "ann" );
		context.setProperty( "authPassword", "secret" );
		// The authUser and authPassword properties give the proxy the credentials for the guarded
		// service.
		exchange = (IExchange) Registry.bind( url + "/guarded/exchange.wsdl", IExchange.class, context );
		assertEquals( 2.5, exchange.getRate( "usa", "japan" ), 0.0 );
	}

	@Test
	public void unknownOperationsWrongArgumentCountsAndUnknownPathsAreRefused() throws Throwable
	{
		IProxy proxy = Registry.bind( url + "/exchange.wsdl" );
		// An untyped proxy converts the string arguments and returns the double boxed as a Double.
		assertEquals( Double.valueOf( 2.5 ), proxy.invoke( "getRate", new String[]{ "usa", "japan" } ) );
		assertFails( proxy, "nosuch", new String[ 0 ] );
		// getRate takes two arguments, so one argument must be refused.
		assertFails( proxy, "getRate", new String[]{ "usa" } );

		// the server answers a request for an unknown operation with a fault
		HttpURLConnection connection = (HttpURLConnection) new URL( url + "/exchange" ).openConnection();
		connection.setDoOutput( true );
		// A SOAPAction of "" and an XML content type make the server treat this as a SOAP request
		// and not a file request.
		connection.setRequestProperty( "SOAPAction", "\"\"" );
		connection.setRequestProperty( "Content-Type", "text/xml; charset=UTF-8" );
		OutputStream out = connection.getOutputStream();
		out.write( ("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
			+ "<n:nosuch xmlns:n='urn:x'/></soap:Body></soap:Envelope>").getBytes( "UTF-8" ) );
		out.close();
		assertEquals( 500, connection.getResponseCode() );
		// A 500 response has its body on the error stream, not the input stream.
		InputStream in = connection.getErrorStream();
		String fault = new String( Streams.readFully( in ), "UTF-8" );
		in.close();
		assertTrue( fault, fault.indexOf( "faultstring" ) != -1 && fault.indexOf( "nosuch" ) != -1 );

		// and a request that no handler takes with 404
		assertEquals( 404, ((HttpURLConnection) new URL( url + "/nothing.txt" ).openConnection()).getResponseCode() );
	}

	private static void assertFails( IProxy proxy, String operation, String[] args )
	{
		// Stays true only if invoke returns; any Throwable counts as the expected refusal.
		boolean invoked = true;
		try
		{
			proxy.invoke( operation, args );
		}
		catch ( Throwable expected )
		{
			invoked = false;
		}
		assertFalse( operation + " with " + args.length + " arguments was invoked", invoked );
	}

	@Test
	public void anUnreachableEndpointFailsTheBindAndTheCall() throws Exception
	{
		String dead = "http://localhost:" + freePort() + "/soap";
		try
		{
			// No one listens on the port, so fetching the WSDL fails and bind throws
			// RegistryException.
			Registry.bind( dead + "/exchange.wsdl", IExchange.class );
			fail( "bound to a server that is not running" );
		}
		catch ( RegistryException expected )
		{
		}

		// the served WSDL, with its address moved to the dead port, bound from a file
		InputStream in = new URL( url + "/exchange.wsdl" ).openStream();
		String wsdl = new String( Streams.readFully( in ), "UTF-8" );
		in.close();
		File file = File.createTempFile( "exchange", ".wsdl" );
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream( file );
		// Swaps every occurrence of the live URL for the dead one, so a WSDL read from the file
		// binds, but the calls then go to a closed port.
		out.write( wsdl.replace( url, dead ).getBytes( "UTF-8" ) );
		out.close();

		IExchange exchange = (IExchange) Registry.bind( file.toURI().toString(), IExchange.class );
		try
		{
			exchange.getRate( "usa", "japan" );
			fail( "called a server that is not running" );
		}
		catch ( UndeclaredThrowableException exception )
		{
			// getRate declares only RateException, so the proxy wraps the checked
			// java.rmi.ConnectException in UndeclaredThrowableException.
			assertTrue( String.valueOf( exception.getCause() ), exception.getCause() instanceof java.rmi.ConnectException );
		}
	}
}
