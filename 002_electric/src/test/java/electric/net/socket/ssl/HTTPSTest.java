package electric.net.socket.ssl;

import electric.http.loader.HTTPResourceLoader;
import electric.net.socket.SocketFactories;
import electric.util.Context;
import electric.util.io.FileUtil;
import electric.util.loader.ResourceLoaders;
import electric.webserver.WebServer;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * W3: the embedded web server serves over HTTPS, and the platform's HTTP
 * client loads from it, with a keystore the test makes.
 */

public class HTTPSTest
{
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
		File keys = new File( folder.getRoot(), "keys.p12" );
		ProcessBuilder keytool = new ProcessBuilder( new String[]{ System.getProperty( "java.home" ) + "/bin/keytool",
			"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
			"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret" } );
		keytool.redirectErrorStream( true ).redirectOutput( new File( folder.getRoot(), "keytool.log" ) );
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
}
