package electric.console;

import static org.junit.Assert.*;

import electric.application.AppLauncher;
import electric.application.AppMonitor;
import electric.application.tools.NewApp;
import electric.security.basic.BasicRealm;
import electric.servlet.HTTPContext;
import electric.util.Strings;
import electric.util.io.Streams;
import electric.webserver.WebServers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console pages that NewApp copies into an application, served by the running
 * application, list its hosts and services; a wrong login to a guarded admin service is sent
 * back to the login page and a right one gets through.
 */
public class ConsoleTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static String console;
	private static String services;
	private static AppMonitor monitor;

	@BeforeClass
	public static void createAndStart() throws Exception
	{
		// This must be set before NewApp.install, so "con1" is made under the temporary folder.
		System.setProperty( "electric.apphome", home.getRoot().getAbsolutePath() );
		NewApp.install( "con1", false );
		File appDir = new File( home.getRoot(), "con1" );

		// the servers on a free port
		File config = new File( appDir, "WEB-INF/config.xml" );
		// Port 0 gives a free port. The socket is closed so the application can bind it.
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();
		String url = "http://localhost:" + port + "/con1";
		write( config, Strings.replace( read( config ), "http://localhost:8004/con1", url ) );

		// a second admin service, under a folder that only the users of a realm may call
		new File( appDir, "WEB-INF/services/secure/system" ).mkdirs();
		write( new File( appDir, "WEB-INF/services/secure/system/application.xml" ), "<service><factory><class>electric.application.Application</class>"
			+ "<method>createAppAsService</method></factory><interface>electric.application.IApplication</interface></service>" );

		monitor = AppLauncher.startApplication( "con1" );
		console = url + "/console/";
		services = url + "/services";

		// The realm and guard are put on the running server's context for /con1/services. Only
		// paths under /secure ask for the "admin"/"secret" login, and system/application stays
		// open.
		BasicRealm realm = new BasicRealm( "console" );
		realm.addPrincipal( "admin", "secret" );
		HTTPContext context = WebServers.getWebServer( port ).getContext( "/con1/services" );
		context.setRealm( realm );
		context.addGuard( "/secure" );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		if ( monitor != null )
			monitor.stopApp();

		System.clearProperty( "electric.apphome" );
	}

	@Test
	public void pagesListHostsAndServices() throws Exception
	{
		assertTrue( get( console + "index.esp" ).indexOf( "action=\"endpoint.esp\"" ) != -1 );

		String page = get( console + "endpoint.esp?url=" + services );
		// The hosts part must list this application's services url.
		assertTrue( page, hosts( page ).indexOf( services ) != -1 );
		assertTrue( page, page.indexOf( ">system/application</a> (lists and changes" ) != -1 );
		assertTrue( page, page.indexOf( ">secure/system/application</a>" ) != -1 );

		int link = page.indexOf( "inspector.esp" );
		// The first inspector link of the page is followed. "&amp;" is unescaped and spaces are
		// encoded so the url can be opened.
		String inspector = get( console + Strings.replace( Strings.replace( page.substring( link, page.indexOf( '"', link ) ), "&amp;", "&" ), " ", "%20" ) );
		assertTrue( inspector, inspector.indexOf( "<td>electric.application.Application</td>" ) != -1 );
	}

	@Test
	public void wrongLoginIsRefused() throws Exception
	{
		String secure = services + "/secure";
		// Both a request without a login and one with a wrong password get the login form back.
		assertTrue( get( console + "endpoint.esp?url=" + secure ).indexOf( "action=\"login.esp\"" ) != -1 );
		assertTrue( get( console + "login.esp?url=" + secure + "&user=admin&password=wrong" ).indexOf( "action=\"login.esp\"" ) != -1 );

		// the browser that logged in sees the application, another one is asked to log in
		String page = loggedIn( console + "login.esp?url=" + secure + "&user=admin&password=secret" );
		assertTrue( page, hosts( page ).indexOf( services ) != -1 );
		// A request without the session cookie is asked to log in again.
		assertTrue( get( console + "endpoint.esp?url=" + secure ).indexOf( "action=\"login.esp\"" ) != -1 );
	}

	// the hosts part of an endpoint page, which lists every server of the JVM
	private static String hosts( String page )
	{
		// Both headings must be on the page, Hosts first. Otherwise substring throws.
		return page.substring( page.indexOf( "<h2>Hosts</h2>" ), page.indexOf( "<h2>Services</h2>" ) );
	}

	// the page that the login at the address redirects to, asked with the session cookie it set
	private static String loggedIn( String login ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( login ).openConnection();
		// Redirects are not followed, so the 302 and its Set-Cookie can be read here.
		connection.setInstanceFollowRedirects( false );
		assertEquals( 302, connection.getResponseCode() );
		String cookie = connection.getHeaderField( "Set-Cookie" );

		URLConnection redirected = new URL( connection.getHeaderField( "Location" ) ).openConnection();
		if ( cookie != null )
			redirected.setRequestProperty( "Cookie", cookie.substring( 0, cookie.indexOf( ';' ) ) );
		return Strings.toString( Streams.readFully( redirected.getInputStream() ) );
	}

	// the page at the address, after any redirects
	private static String get( String address ) throws Exception
	{
		// openStream follows redirects but sends no cookie.
		InputStream in = new URL( address ).openStream();
		try
		{
			return Strings.toString( Streams.readFully( in ) );
		}
		finally
		{
			in.close();
		}
	}

	private static String read( File file ) throws Exception
	{
		InputStream in = new FileInputStream( file );
		try
		{
			return Strings.toString( Streams.readFully( in ) );
		}
		finally
		{
			in.close();
		}
	}

	private static void write( File file, String text ) throws Exception
	{
		OutputStream out = new FileOutputStream( file );
		out.write( text.getBytes( "UTF-8" ) );
		out.close();
	}
}
