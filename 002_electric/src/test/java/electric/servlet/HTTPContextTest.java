/*
 * Runs a WebServer on a free port for each test and drives servlets in it over real HTTP
 * connections. Contexts are built in code from HTTPContext and Config, or read from
 * WEB-INF/web.xml by WebInf, and mounted on a prefix with addContext. The helpers open, post and
 * read send requests and return the body. EchoServlet and BodyServlet write what they see of the
 * request as one space-separated line, so each expected string checks several request properties
 * at once. The reaper test changes the static reap cycle and puts it back in finally, since the
 * cycle is not held per context.
 */
package electric.servlet;

import electric.servlet.webinf.WebInf;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.webserver.WebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Servlets hosted in the embedded engine, mapped in code or read from a web.xml, with
 * init parameters, a session kept by its cookie and reaped when idle, a forward, error pages
 * and the error paths.
 */

public class HTTPContextTest
{
	/**
	 * A new folder per test, so each test's doc base and web apps start empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebServer server;
	private String base;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the server take a free port, which is read back through getXURL after
		// startup.
		server = new WebServer( "http://localhost:0" );
		server.setDocBase( folder.newFolder( "docs" ).getPath() );
		server.startup();
		// Every request URL in this class is built on this base.
		base = "http://localhost:" + server.getXURL().getPort();
	}

	@After
	public void stopServer() throws Exception
	{
		// Shutting down after each test frees the port and drops the contexts mounted on it.
		server.shutdown();
	}

	@Test
	public void servletMappedInCodeKeepsSessionAndForwards() throws Exception
	{
		Config config = new Config( "echo", new EchoServlet() );
		config.addInitParameter( "greeting", "hi" );
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/echo/*", config );
		server.addContext( "/app", context );

		HttpURLConnection first = open( "/app/echo/a?y=2", null );
		// Reads as greeting hi, servlet path /echo, path info /a, y 2, and count 1 for a new
		// session.
		assertEquals( "hi /echo /a 2 1", read( first ) );
		String cookie = first.getHeaderField( "Set-Cookie" );
		// The session cookie is named GLUE-Session; 13 is the length of that name with its '='.
		assertEquals( "GLUE-Session=", cookie.substring( 0, 13 ) );
		// Sending back only the name=value part before the first ';' continues the session, so the
		// count rises to 2. With no query, y is null.
		assertEquals( "hi /echo /b null 2", read( open( "/app/echo/b", cookie.substring( 0, cookie.indexOf( ';' ) ) ) ) );
		// Without the cookie a new session starts. The forward resolves x?y=1 beside /forward, so
		// the path info is /x and y is 1.
		assertEquals( "hi /echo /x 1 1", read( open( "/app/echo/forward", null ) ) );
	}

	@Test
	public void webAppIsReadFromWebXml() throws Exception
	{
		File app = folder.newFolder( "app" );
		FileUtil.saveFile( app.getPath(), "lost", "<p>lost</p>", ".html" );
		FileUtil.saveFile( app.getPath(), "page", "text", ".w2" );
		// The web.xml maps the servlet by the *.do extension with greeting hello, maps the w2
		// extension to a type, makes page.w2 the welcome file and sends 404 to /lost.html.
		FileUtil.saveFile( new File( app, "WEB-INF" ).getPath(), "web", "<?xml version='1.0'?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app><servlet><servlet-name>echo</servlet-name><servlet-class>" + EchoServlet.class.getName() + "</servlet-class>"
			+ "<init-param><param-name>greeting</param-name><param-value>hello</param-value></init-param></servlet>"
			+ "<servlet-mapping><servlet-name>echo</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping>"
			+ "<mime-mapping><extension>w2</extension><mime-type>text/x-w2</mime-type></mime-mapping>"
			+ "<welcome-file-list><welcome-file>page.w2</welcome-file></welcome-file-list>"
			+ "<error-page><error-code>404</error-code><location>/lost.html</location></error-page></web-app>", ".xml" );
		// WebInf reads the folder's WEB-INF/web.xml and yields the context mounted at /shop.
		server.addContext( "/shop", new WebInf( app.getPath() ).getContext() );

		// With an extension mapping the servlet path is the whole /cart.do, and the path info
		// prints as empty, hence the two spaces. y is null.
		assertEquals( "hello /cart.do  null 1", read( open( "/shop/cart.do", null ) ) );
		// /shop/ names the folder itself, so the welcome file page.w2 is served.
		HttpURLConnection welcome = open( "/shop/", null );
		assertEquals( "text", read( welcome ) );
		// The content type comes from the web.xml mime mapping for w2.
		assertEquals( "text/x-w2", welcome.getContentType() );
		// getInputStream throws on an error status in HttpURLConnection, so this also shows the
		// error page comes back without one.
		assertEquals( "<p>lost</p>", read( open( "/shop/nothing.html", null ) ) );
	}

	@Test
	public void unknownPathsAndMissingServletClassesAreRefused() throws Exception
	{
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/echo/*", new Config( "echo", new EchoServlet() ) );
		server.addContext( "/app", context );
		assertEquals( 404, open( "/app/other", null ).getResponseCode() );
		assertEquals( 404, open( "/nothing.html", null ).getResponseCode() );

		File app = folder.newFolder( "bad" );
		FileUtil.saveFile( new File( app, "WEB-INF" ).getPath(), "web", "<web-app><servlet><servlet-name>x</servlet-name>"
			+ "<servlet-class>no.such.Servlet</servlet-class></servlet>"
			+ "<servlet-mapping><servlet-name>x</servlet-name><url-pattern>/x/*</url-pattern></servlet-mapping></web-app>", ".xml" );
		try
		{
			// Building or adding a context whose servlet class cannot be loaded must throw
			// ServletException.
			server.addContext( "/bad", new WebInf( app.getPath() ).getContext() );
			fail( "a missing servlet class is refused" );
		}
		catch ( ServletException expected )
		{
		}
		// The refused context is not left mounted, so its paths give 404.
		assertEquals( 404, open( "/bad/x/y", null ).getResponseCode() );
	}

	/**
	 * The timeout turns a read that waits for body bytes that never come into a failure.
	 */
	@Test( timeout = 20000 )
	public void postedBodiesAndLocalesReachTheServlet() throws Exception
	{
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/body/*", new Config( "body", new BodyServlet() ) );
		server.addContext( "/app", context );

		// Accept-Language fr-CA becomes the locale fr_CA. y comes from the query, and the text/xml
		// body is read through getReader.
		assertEquals( "fr_CA 1 <a/>", read( post( "/app/body/x?y=1", "text/xml", "fr-CA, en;q=0.5", "<a/>", false ) ) );
		// A chunked body has no Content-Length, so the servlet reads to the end of the stream.
		// Without Accept-Language the locale is the server's default.
		assertEquals( Locale.getDefault() + " null hello", read( post( "/app/body/x", "text/plain", null, "hello", true ) ) );
		// The form body is parsed into parameters, giving y=2; the servlet reads no body for a
		// non-text type, so the last field is empty.
		assertEquals( Locale.getDefault() + " 2 ", read( post( "/app/body/x", "application/x-www-form-urlencoded", null, "y=2", false ) ) );
	}

	@Test
	public void reaperDropsSessionsPastTheirInactiveInterval() throws Exception
	{
		// A 20 ms cycle lets the reaper run many times within the polling loop below; the value is
		// static, so finally restores 60000.
		HTTPContext.setReapCycle( 20 );
		try
		{
			HTTPContext context = new HTTPContext( null );
			String kept = context.newSession().getId();
			HttpSession session = context.newSession();
			// An interval of 0 makes this session due at the next reap, while kept, left at its
			// default, must survive.
			session.setMaxInactiveInterval( 0 );
			// Polls every 10 ms for up to 500 rounds, about 5 seconds, until the reaper has
			// removed the session.
			for ( int i = 0; i < 500 && context.getSession( session.getId() ) != null; i++ )
				Thread.sleep( 10 );

			assertNull( context.getSession( session.getId() ) );
			assertNotNull( context.getSession( kept ) );
		}
		finally
		{
			HTTPContext.setReapCycle( 60 * 1000 );
		}
	}

	private HttpURLConnection open( String path, String cookie ) throws Exception
	{
		// Only builds the connection; the request is sent when its response code or input stream
		// is first asked for.
		HttpURLConnection connection = (HttpURLConnection) new URL( base + path ).openConnection();
		if ( cookie != null )
			connection.setRequestProperty( "Cookie", cookie );

		return connection;
	}

	private HttpURLConnection post( String path, String type, String language, String body, boolean chunked ) throws Exception
	{
		HttpURLConnection connection = open( path, null );
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", type );
		if ( language != null )
			connection.setRequestProperty( "Accept-Language", language );
		if ( chunked )
			connection.setChunkedStreamingMode( 2 );
		else
			connection.setFixedLengthStreamingMode( body.length() );

		connection.getOutputStream().write( body.getBytes() );
		return connection;
	}

	private static String read( HttpURLConnection connection ) throws Exception
	{
		InputStream in = connection.getInputStream();
		try
		{
			// Reads the whole body with readFully; the stream is closed in finally, even when the
			// read fails.
			return new String( Streams.readFully( in ) );
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Writes the request's locale, its parameter y and a text body read with getReader.
	 */

	public static class BodyServlet extends HttpServlet
	{
		protected void doPost( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
		{
			String y = request.getParameter( "y" );
			StringBuffer body = new StringBuffer();
			// Only text/ types are read through the reader; a form post is left for getParameter
			// to parse.
			if ( request.getContentType().startsWith( "text/" ) )
			{
				BufferedReader reader = request.getReader();
				// Stops at Content-Length when one is given, otherwise at end of stream. For the
				// chunked post getContentLength is -1, so the length test never ends the loop.
				for ( int c; body.length() != request.getContentLength() && (c = reader.read()) != -1; )
					body.append( (char) c );
			}

			response.getWriter().print( request.getLocale() + " " + y + " " + body );
		}
	}

	/**
	 * Writes its init parameter, servlet path, path info, parameter y and the count of
	 * requests in its session; /forward is forwarded to x?y=1 beside it.
	 */

	public static class EchoServlet extends HttpServlet
	{
		protected void doGet( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
		{
			// Checked before getSession, so the forward itself adds nothing to the count; the
			// target call counts once.
			if ( "/forward".equals( request.getPathInfo() ) )
			{
				// The relative path resolves beside /echo/forward and reaches this servlet again
				// with path info /x and y=1.
				request.getRequestDispatcher( "x?y=1" ).forward( request, response );
				return;
			}

			// Creates a session when the request brings none, which is what puts the Set-Cookie
			// header on the first reply.
			HttpSession session = request.getSession();
			Integer count = (Integer) session.getAttribute( "count" );
			// Starts at 1 for a new session and adds one per request after that.
			count = new Integer( count == null ? 1 : count.intValue() + 1 );
			session.setAttribute( "count", count );
			response.getWriter().print( getInitParameter( "greeting" ) + " " + request.getServletPath() + " "
				+ request.getPathInfo() + " " + request.getParameter( "y" ) + " " + count );
		}
	}
}
