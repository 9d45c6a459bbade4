package electric.http;

import electric.security.Login;
import electric.security.basic.BasicRealm;
import electric.security.guards.Authenticate;
import electric.util.Context;
import electric.util.XURL;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.webserver.WebServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * W5: the HTTP client keeps a connection alive across requests and answers a
 * Basic challenge with the credentials of security/Login.
 */

public class HTTPMessageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebServer server;
	private String base;
	private String body;

	@Before
	public void startServer() throws Exception
	{
		File docs = folder.newFolder( "docs" );
		FileUtil.saveFile( docs.getPath(), "a", "first", ".txt" );
		FileUtil.saveFile( new File( docs, "secure" ).getPath(), "b", "second", ".txt" );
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
		BasicRealm realm = new BasicRealm( "w5" );
		realm.addPrincipal( "elvis", "blueSuede" );
		server.getContext( "" ).setRealm( realm );
		server.addGuard( "/secure", new Authenticate() );

		Login.setCredentials( "w5", "elvis", "blueSuede" );
		assertEquals( "second", new String( new OutboundHTTPRequest().get( base + "/secure/b.txt", new Context() ) ) );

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

	private HTTPMessage send( String path, Context context ) throws Exception
	{
		XURL endpoint = new XURL( base + path );
		OutboundHTTPRequest request = new OutboundHTTPRequest();
		request.setMethod( "GET" );
		request.setHeader( "Host", endpoint.getHost() + ":" + endpoint.getPort() );
		request.setRequestURI( endpoint.getFile() );

		HTTPMessage message = new HTTPMessage( request, endpoint, 2, context );
		InboundHTTPResponse response = message.send();
		body = new String( Streams.readFully( response.getInputStream(), response.getContentLength() ) );
		response.close();
		return message;
	}
}
