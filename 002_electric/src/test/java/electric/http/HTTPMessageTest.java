/*
 * Tests the HTTP client built on HTTPMessage. It runs against an embedded WebServer that is
 * started before each test on a port the OS picks, and against small fake socket servers that
 * replay fixed replies. The send helper builds a GET, sends it through an HTTPMessage and stores
 * the body in the shared body field. It returns the message so a test can compare the channels
 * that two requests used. Proxy tests put httpProxyHost and httpProxyPort in the Context.
 * fakeServer records each request head it reads in a Vector, so a test can inspect what the client
 * sent after that server has closed.
 */
package electric.http;

import electric.net.socket.SocketChannel;
import electric.security.Login;
import electric.security.basic.BasicRealm;
import electric.security.guards.Authenticate;
import electric.servlet.cookies.Cookies;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The HTTP client keeps a connection alive across requests, goes through a
 * proxy, keeps cookies and answers a Basic challenge with the credentials of
 * security/Login.
 */

public class HTTPMessageTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so the docs tree never
	 * carries over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebServer server;
	private String base;
	/**
	 * Body of the last response read by send; each call overwrites it, so assert on it before the
	 * next send.
	 */
	private String body;

	@Before
	public void startServer() throws Exception
	{
		File docs = folder.newFolder( "docs" );
		FileUtil.saveFile( docs.getPath(), "a", "first", ".txt" );
		// This file under secure is the one the challenge test later puts behind a guard.
		FileUtil.saveFile( new File( docs, "secure" ).getPath(), "b", "second", ".txt" );
		// Port 0 lets the server bind any free port; the real port is read back after startup.
		server = new WebServer( "http://localhost:0" );
		server.setDocBase( docs.getPath() );
		server.startup();
		base = "http://localhost:" + server.getXURL().getPort();
	}

	@After
	public void stopServer() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void connectionIsKeptAliveAcrossTwoRequests() throws Exception
	{
		HTTPMessage first = send( "/a.txt", new Context() );
		assertEquals( "first", body );
		HTTPMessage second = send( "/secure/b.txt", new Context() );
		assertEquals( "second", body );

		// Both requests went to the same host and each response was closed in send, so the second
		// request is expected to reuse the first one's pooled channel.
		assertSame( first.getChannel(), second.getChannel() );
	}

	@Test
	public void channelKeptAliveToAProxyServesOnlyProxiedRequests() throws Exception
	{
		WebServer proxy = new WebServer( "http://localhost:0" );

		try
		{
			proxy.setDocBase( folder.newFolder( "proxy" ).getPath() );
			proxy.startup();
			Context context = new Context();
			context.setProperty( "httpProxyHost", "localhost" );
			context.setProperty( "httpProxyPort", String.valueOf( proxy.getXURL().getPort() ) );

			// a plain web server as proxy answers with a page of its own
			send( "/a.txt", context );
			assertFalse( "first".equals( body ) );
			// Without proxy properties, this request must reach the real server and not reuse the
			// channel kept alive to the proxy; reusing it would return the proxy's page again.
			send( "/a.txt", new Context() );
			assertEquals( "first", body );
		}
		finally
		{
			proxy.shutdown();
		}
	}

	@Test
	public void challengeIsAnsweredWithLoginCredentials() throws Exception
	{
		// The realm name must match the one passed to Login.setCredentials, since the client looks
		// up credentials by the realm named in the challenge.
		BasicRealm realm = new BasicRealm( "w5" );
		realm.addPrincipal( "elvis", "blueSuede" );
		server.getContext( "" ).setRealm( realm );
		server.addGuard( "/secure", new Authenticate() );

		Login.setCredentials( "w5", "elvis", "blueSuede" );
		assertEquals( "second", new String( new OutboundHTTPRequest().get( base + "/secure/b.txt", new Context() ) ) );

		// With the wrong password the server refuses the request again, and the client is expected
		// to raise SecurityException instead of retrying.
		Login.setCredentials( "w5", "elvis", "wrong" );
		try
		{
			new OutboundHTTPRequest().get( base + "/secure/b.txt", new Context() );
			fail( "a wrong password is refused" );
		}
		catch ( SecurityException expected )
		{
		}
	}

	@Test
	public void requestThroughAProxyKeepsOneAbsoluteURIAndItsCookies() throws Exception
	{
		Vector heads = new Vector();
		// Each reply ends with Connection: close, so every request arrives on a new connection and
		// takes the next reply in order. The 401 answers the first send, the 200 with the cookie
		// answers its replay with credentials, and the last 200 answers the second send.
		ServerSocket proxy = fakeServer( new String[]{
			"HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"w5proxied\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n",
			"HTTP/1.1 200 OK\r\nSet-Cookie: session=1; HttpOnly\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok",
			"HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok" }, heads );

		try
		{
			// The realm matches the one in the fake proxy's 401, so the client can answer that
			// challenge.
			Login.setCredentials( "w5proxied", "elvis", "blueSuede" );
			Context context = new Context();
			context.setProperty( "httpProxyHost", "localhost" );
			context.setProperty( "httpProxyPort", String.valueOf( proxy.getLocalPort() ) );
			send( "/x/a.txt", context );
			assertEquals( "ok", body );
			send( "/x/b.txt", context );
		}
		finally
		{
			proxy.close();
		}

		// the request replayed after the challenge, and the cookie set without a path comes back
		String line = "GET " + base + "/x/a.txt HTTP/1.1\r\n";
		// Through a proxy the request line carries the absolute URI built from base, even though
		// send sets only the path.
		assertTrue( heads.elementAt( 0 ).toString().startsWith( line ) );
		assertTrue( heads.elementAt( 1 ).toString().startsWith( line ) );
		// The cookie came with /x/a.txt and had no path, so it is expected back on /x/b.txt in the
		// same directory.
		assertTrue( heads.elementAt( 2 ).toString().indexOf( "Cookie: session=1\r\n" ) != -1 );
	}

	@Test
	public void cookiesWithOtherDatesAndAttributesAreKept() throws Exception
	{
		Vector heads = new Vector();
		String ok = "Content-Length: 2\r\nConnection: close\r\n\r\nok";
		// The second Set-Cookie header holds two cookies separated by a comma, the first with a
		// SameSite attribute; all three cookies must survive parsing.
		ServerSocket cookieServer = fakeServer( new String[]{
			"HTTP/1.1 200 OK\r\nSet-Cookie: a=1; expires=Fri, 31 Dec 9999 23:59:59 GMT; path=/\r\n"
				+ "Set-Cookie: b=2; SameSite=Lax; path=/, c=3\r\n" + ok,
			"HTTP/1.1 200 OK\r\n" + ok }, heads );

		// One Context is shared by both sends because the cookie store lives in it, as
		// Cookies.getCookieHolders(context) shows.
		Context context = new Context();

		try
		{
			// the requests below go to the fake server
			base = "http://localhost:" + cookieServer.getLocalPort();
			send( "/a.txt", context );
			send( "/a.txt", context );
		}
		finally
		{
			cookieServer.close();
		}

		String head = heads.elementAt( 1 ).toString();
		assertTrue( head, head.indexOf( "Cookie: a=1\r\n" ) != -1 );
		assertTrue( head, head.indexOf( "Cookie: b=2\r\n" ) != -1 );
		assertTrue( head, head.indexOf( "Cookie: c=3\r\n" ) != -1 );
		// The first stored holder is expected to report Integer.MAX_VALUE as its max age, which
		// ties it to the far-off expires date.
		assertEquals( Integer.MAX_VALUE, Cookies.getCookieHolders( context )[ 0 ].cookie.getMaxAge() );
	}

	@Test
	public void channelOfARefusedGetGoesBackToThePool() throws Exception
	{
		try
		{
			// The server answers 404 for a missing file, and the client turns that into an
			// IOException.
			new OutboundHTTPRequest().get( base + "/missing.txt", new Context() );
			fail( "a missing file is an error" );
		}
		catch ( IOException expected )
		{
		}

		// the channel went back to the pool, ready for the next request
		SocketChannel channel = HTTPMessage.getChannel( HTTPUtil.getTCPXURL( new XURL( base ) ) );
		// The channel is closed first, and its kept-alive flag is expected to be true afterwards.
		channel.close();
		assertTrue( channel.getKeptAlive() );
	}

	/**
	 * Starts a server that answers each connection it takes with the next reply and closes it;
	 * the request heads it reads go into heads.
	 */
	private static ServerSocket fakeServer( final String[] replies, final Vector heads ) throws Exception
	{
		// The backlog equals the number of replies, so every connection can wait in the queue
		// while the thread serves them one at a time.
		final ServerSocket socket = new ServerSocket( 0, replies.length, InetAddress.getByName( "localhost" ) );
		new Thread()
		{
			public void run()
			{
				try
				{
					for ( int i = 0; i < replies.length; i++ )
					{
						Socket connection = socket.accept();
						InputStream in = connection.getInputStream();
						StringBuffer head = new StringBuffer();
						// Reads one byte at a time until the blank line that ends the head, or
						// until end of stream; any body is left unread.
						for ( int c; !head.toString().endsWith( "\r\n\r\n" ) && (c = in.read()) != -1; )
							head.append( (char) c );

						heads.addElement( head.toString() );
						// The replies are plain ASCII, so the default charset sends them byte for
						// byte.
						connection.getOutputStream().write( replies[ i ].getBytes() );
						connection.close();
					}
				}
				catch ( IOException e )
				{
				}
			}
		}.start();
		return socket;
	}

	private HTTPMessage send( String path, Context context ) throws Exception
	{
		XURL endpoint = new XURL( base + path );
		OutboundHTTPRequest request = new OutboundHTTPRequest();
		request.setMethod( "GET" );
		// The Host header is set here by hand as host:port, taken from the endpoint URL.
		request.setHeader( "Host", endpoint.getHost() + ":" + endpoint.getPort() );
		request.setRequestURI( endpoint.getFile() );

		HTTPMessage message = new HTTPMessage( request, endpoint, 2, context );
		InboundHTTPResponse response = message.send();
		// Reads exactly Content-Length bytes, then closes the response. The keep-alive test relies
		// on the next send to the same host finding the channel free.
		body = new String( Streams.readFully( response.getInputStream(), response.getContentLength() ) );
		response.close();
		return message;
	}
}
