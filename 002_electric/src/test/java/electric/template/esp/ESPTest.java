/*
 * Serves the same ESP pages in two ways and compares the output. One is the handler started by
 * HTTP.startup on its own port. The other is ESPServlet, mapped to *.esp in a WebServer context.
 * Both read the same docs folder. The pages are written before either server starts, and both
 * servers are started once for the class and shut down in stop.
 */
package electric.template.esp;

import static org.junit.Assert.*;

import electric.server.http.HTTP;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.io.Streams;
import electric.webserver.WebServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A page with a request parameter and a static Java call, served by ESPServlet in the
 * embedded servlet engine and by ESPHandler in a ServletServer, and a page that redirects.
 */
public class ESPTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String url;
	private static WebServer server;
	private static String servletBase;

	@BeforeClass
	public static void start() throws Exception
	{
		File docs = folder.newFolder( "docs" );
		// name and n come from the query; n arrives as text and is passed to an int method.
		write( new File( docs, "hello.esp" ), "Hello <%= name %>, <%= java.lang.Integer.toHexString( n ) %>!" );
		write( new File( docs, "login.esp" ), "<% electric.console.Console.login( url, user, password ) %>" );

		// Opens and closes a socket on port 0 only to learn a free port, because this URL is
		// needed before the server starts.
		ServerSocket socket = new ServerSocket( 0 );
		url = "http://localhost:" + socket.getLocalPort() + "/esp";
		socket.close();
		// Starts the handler at that URL with docs as its document folder; the same URL is later
		// passed to HTTP.shutdown.
		HTTP.startup( url, null, docs.getPath(), null );

		server = new WebServer( "http://localhost:0" );
		server.startup();
		HTTPContext context = new HTTPContext( docs.getPath() );
		// *.esp sends every page under the context's doc base to one ESPServlet.
		context.addConfig( "*.esp", new Config( "esp", new ESPServlet() ) );
		server.addContext( "/app", context );
		servletBase = "http://localhost:" + server.getXURL().getPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		HTTP.shutdown( url );
	}

	@Test
	public void pageIsRenderedByServletAndByHandler() throws Exception
	{
		// Both ways must escape the parameter <b> and turn n=255 into ff, giving the same text.
		assertEquals( "Hello &lt;b&gt;, ff!", get( servletBase + "/hello.esp?name=%3Cb%3E&n=255" ) );
		assertEquals( "Hello &lt;b&gt;, ff!", get( url + "/hello.esp?name=%3Cb%3E&n=255" ) );
	}

	@Test
	public void pageRedirects() throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( url + "/login.esp?url=http://x&user=u&password=p" ).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be checked.
		connection.setInstanceFollowRedirects( false );
		assertEquals( 302, connection.getResponseCode() );
		// Only the end of Location is checked: it must carry the url parameter over.
		assertTrue( connection.getHeaderField( "Location" ).endsWith( "endpoint.esp?url=http://x" ) );
	}

	static void write( File file, String text ) throws Exception
	{
		FileWriter writer = new FileWriter( file );
		writer.write( text );
		writer.close();
	}

	private static String get( String address ) throws Exception
	{
		InputStream in = new URL( address ).openStream();
		String text = new String( Streams.readFully( in ) );
		in.close();
		return text;
	}
}
