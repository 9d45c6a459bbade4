/*
 * Runs HTTPS tests against a throwaway PKCS12 key pair that the JDK keytool creates. Both the JSSE
 * key store and trust store system properties point at that one file, so the self-signed localhost
 * certificate is trusted. One test serves a file from an https WebServer and loads it through
 * ResourceLoaders. The other uses a plain ServerSocket as a CONNECT proxy that also ends the TLS
 * itself, and checks that proxy credentials appear only in the CONNECT head. clearStores removes
 * the properties after each test so they do not leak into later tests in the same JVM.
 */
package electric.net.socket.ssl;

import electric.http.OutboundHTTPRequest;
import electric.http.loader.HTTPResourceLoader;
import electric.net.socket.SocketFactories;
import electric.util.Context;
import electric.util.io.FileUtil;
import electric.util.loader.ResourceLoaders;
import electric.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The embedded web server serves over HTTPS, and the platform's HTTP
 * client loads from it, also through a proxy, with a keystore the test makes.
 */

public class HTTPSTest
{
	/**
	 * Base names of the two store families; each one yields the path, Password and Type properties
	 * under javax.net.ssl.
	 */
	private static final String[] STORES = { "keyStore", "trustStore" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearStores()
	{
		for ( int i = 0; i < STORES.length; i++ )
		{
			System.clearProperty( "javax.net.ssl." + STORES[ i ] );
			System.clearProperty( "javax.net.ssl." + STORES[ i ] + "Password" );
			System.clearProperty( "javax.net.ssl." + STORES[ i ] + "Type" );
		}
	}

	@Test
	public void fileIsServedAndLoadedOverHTTPS() throws Exception
	{
		// The stores must exist before the https server starts, because the ssl factory reads them
		// when it is made.
		makeStores();
		File docs = folder.newFolder( "docs" );
		FileUtil.saveFile( docs.getPath(), "hello", "hello over ssl", ".txt" );
		WebServer server = new WebServer( "https://localhost:0" );

		try
		{
			server.setDocBase( docs.getPath() );
			server.startup();
			HTTPResourceLoader.startup();

			byte[] data = ResourceLoaders.loadResource( "https://localhost:" + server.getXURL().getPort() + "/hello.txt", new Context() );
			assertEquals( "hello over ssl", new String( data ) );
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void proxyCredentialsGoOnlyOnTheTunnelRequest() throws Exception
	{
		makeStores();
		JSSERIProvider provider = new JSSERIProvider();
		provider.initialize();
		final SSLSocketFactory tls = provider.getSSLSocketFactory();
		// A backlog of 1 is enough, because the client opens one connection and the thread accepts
		// once.
		final ServerSocket proxy = new ServerSocket( 0, 1, InetAddress.getByName( "localhost" ) );
		final StringBuffer connect = new StringBuffer();
		final StringBuffer tunnelled = new StringBuffer();

		// the proxy also stands in for the target host: it ends the tunnel's SSL itself
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					Socket socket = proxy.accept();
					readHead( socket.getInputStream(), connect );
					// The proxy answers the CONNECT with 200 before switching to TLS, so the
					// client starts its handshake over the same socket.
					socket.getOutputStream().write( "HTTP/1.1 200 Connection established\r\n\r\n".getBytes() );
					// Wraps the accepted socket in TLS, and setUseClientMode(false) makes this
					// side the handshake's server. It presents the key from the keyStore property.
					SSLSocket target = (SSLSocket) tls.createSocket( socket, "localhost", socket.getPort(), true );
					target.setUseClientMode( false );
					readHead( target.getInputStream(), tunnelled );
					target.getOutputStream().write( "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes() );
					target.close();
				}
				catch ( IOException e )
				{
					tunnelled.append( e );
				}
			}
		};

		try
		{
			thread.start();
			Context context = new Context();
			context.setProperty( "httpProxyHost", "localhost" );
			context.setProperty( "httpProxyPort", String.valueOf( proxy.getLocalPort() ) );
			context.setProperty( "httpProxyUser", "proxy" );
			context.setProperty( "httpProxyPassword", "proxySecret" );

			// The target port is the proxy's own port because the proxy also plays the target
			// host.
			byte[] data = new OutboundHTTPRequest().get( "https://localhost:" + proxy.getLocalPort() + "/hello.txt", context );
			assertEquals( "ok", new String( data ) );
			// Waits for the thread to finish before reading both buffers, so the heads it wrote
			// are complete.
			thread.join();
			assertTrue( connect.toString(), connect.indexOf( "Proxy-Authorization: Basic " ) != -1 );
			// Proxy-Authorization must not travel inside the tunnel, where the target host would
			// see it.
			assertEquals( -1, tunnelled.indexOf( "Proxy-Authorization" ) );
		}
		finally
		{
			proxy.close();
		}
	}

	private static void readHead( InputStream in, StringBuffer head ) throws IOException
	{
		// Stops at the blank line after the head, or at end of stream.
		for ( int c; !head.toString().endsWith( "\r\n\r\n" ) && (c = in.read()) != -1; )
			head.append( (char) c );
	}

	private void makeStores() throws Exception
	{
		File keys = new File( folder.getRoot(), "keys.p12" );
		// CN=localhost matches the host in the test URLs, and the store and key share the password
		// secret, which the system properties below repeat.
		ProcessBuilder keytool = new ProcessBuilder( new String[]{ System.getProperty( "java.home" ) + "/bin/keytool",
			"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
			"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret" } );
		keytool.redirectErrorStream( true ).redirectOutput( new File( folder.getRoot(), "keytool.log" ) );
		// Any keytool output goes to keytool.log; a nonzero exit code fails the test here, before
		// any TLS is set up.
		assertEquals( 0, keytool.start().waitFor() );

		// the server's key and the client's trust both come from the one store
		for ( int i = 0; i < STORES.length; i++ )
		{
			System.setProperty( "javax.net.ssl." + STORES[ i ], keys.getPath() );
			System.setProperty( "javax.net.ssl." + STORES[ i ] + "Password", "secret" );
			System.setProperty( "javax.net.ssl." + STORES[ i ] + "Type", "PKCS12" );
		}

		// the ssl factory reads the stores when it is made
		SocketFactories.addFactory( "electric.net.socket.ssl.SSLSocketFactory" );
	}
}
