package stubs.uddi;

import static org.junit.Assert.*;

import electric.server.Servers;
import electric.server.http.HTTP;
import electric.uddi.AccessPoint;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Description;
import electric.uddi.DiscoveryURL;
import electric.uddi.Service;
import electric.uddi.TModel;
import electric.uddi.TModelInstance;
import electric.uddi.UDDIException;
import electric.uddi.client.PublishClient;
import electric.uddi.client.UDDIClient;
import electric.util.XURL;
import electric.util.io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UDDIClient saves, finds, reads and deletes a business with a service, a binding template
 * and a tModel, over SOAP/HTTP to the registry stand-in running in another process, and through
 * the same-JVM path to one published here; then the errors of a wrong password and of a publish
 * without login.
 */
public class UDDIClientTest
{
	private static Process remote;
	private static String remoteURL;
	private static String localURL;

	@BeforeClass
	public static void startRegistries() throws Exception
	{
		File users = File.createTempFile( "uddi-users", ".properties" );
		users.deleteOnExit();
		FileWriter writer = new FileWriter( users );
		writer.write( "alice=secret\n" );
		writer.close();

		File out = File.createTempFile( "uddi-server", ".out" );
		out.deleteOnExit();
		remoteURL = "http://localhost:" + freePort() + "/registry";
		ProcessBuilder builder = new ProcessBuilder( new String[]{ System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ),
			"-Delectric.home=" + System.getProperty( "electric.home" ), "stubs.uddi.UDDIServer", remoteURL, users.getPath() } );
		builder.redirectErrorStream( true );
		builder.redirectOutput( out );
		remote = builder.start();

		for ( int i = 0; !read( out ).contains( "UDDI publishing at" ); i++ )
		{
			assertTrue( "registry did not start: " + read( out ), i < 300 && remote.isAlive() );
			Thread.sleep( 100 );
		}

		Properties passwords = new Properties();
		passwords.setProperty( "alice", "secret" );
		localURL = "http://localhost:" + freePort() + "/registry";
		UDDIServer.start( localURL, new UDDIRegistry( passwords ) );
	}

	@AfterClass
	public static void stopRegistries() throws Exception
	{
		remote.destroy();
		HTTP.shutdown( localURL );
	}

	@Test
	public void businessIsPublishedFoundReadAndDeletedOverSOAP() throws Exception
	{
		assertNull( Servers.getLocalPath( new XURL( remoteURL + "/inquire" ) ) );
		publishFindReadDelete( new UDDIClient( remoteURL + "/inquire", remoteURL + "/publish", "alice", "secret" ) );
	}

	@Test
	public void businessIsPublishedFoundReadAndDeletedInTheSameJVM() throws Exception
	{
		assertNotNull( Servers.getLocalPath( new XURL( localURL + "/inquire" ) ) );
		publishFindReadDelete( new UDDIClient( localURL + "/inquire", localURL + "/publish", "alice", "secret" ) );
	}

	@Test
	public void wrongPasswordAndPublishWithoutLoginAreRefused() throws Exception
	{
		try
		{
			new UDDIClient( remoteURL + "/inquire", remoteURL + "/publish", "alice", "wrong" ).saveBusiness( new Business( "Intruders" ) );
			fail();
		}
		catch ( UDDIException exception )
		{
			assertEquals( 10150, exception.getErrno() );
			assertEquals( "E_unknownUser", exception.getErrCode() );
			assertNotNull( exception.getOperator() );
		}

		assertEquals( "E_messageTooLarge", new UDDIException( 30110 ).getErrCode() );

		try
		{
			UDDIClient client = new UDDIClient( remoteURL + "/inquire" );
			new PublishClient( client, new XURL( remoteURL + "/publish" ) ).saveBusinesses( new Business[]{ new Business( "Intruders" ) }, new Authorization( "" ), "1.0" );
			fail();
		}
		catch ( UDDIException exception )
		{
			assertEquals( 10120, exception.getErrno() );
		}
	}

	private static void publishFindReadDelete( UDDIClient client ) throws Exception
	{
		TModel tModel = client.saveTModel( new TModel( "calculator-interface" ) );

		Binding binding = new Binding();
		binding.setAccessPoint( new AccessPoint( "http://acme.example/calculator", "http" ) );
		binding.addTModelInstance( new TModelInstance( tModel.getTModelKey() ) );
		Binding secure = new Binding();
		secure.setAccessPoint( new AccessPoint( "https://acme.example/calculator", "https" ) );
		Service service = new Service( "calculator" );
		service.addBinding( binding );
		service.addBinding( secure );
		Business business = new Business( "Acme Calculators" );
		business.addDescription( new Description( "en", "sums while you wait" ) );
		business.addService( service );
		business.addService( new Service( "help desk" ) );
		business.addDiscoveryURL( new DiscoveryURL( "http://acme.example/disco", null ) );
		String key = client.saveBusiness( business ).getBusinessKey();

		BusinessInfos found = client.findBusinesses( "acme", null );
		assertEquals( 1, found.list.length );
		assertEquals( key, found.list[ 0 ].getBusinessKey() );
		DiscoveryURL disco = new DiscoveryURL( "http://acme.example/disco", null );
		assertEquals( key, client.findBusinesses( new DiscoveryURL[]{ disco }, null ).list[ 0 ].getBusinessKey() );

		Business read = client.getBusiness( key );
		assertEquals( "en", read.getDescriptions().getDescriptions()[ 0 ].getLang() );
		assertEquals( 2, read.getServices().length );
		assertTrue( new HashSet( Arrays.asList( read.getDiscoveryURLs() ) ).contains( disco ) );
		assertEquals( 2, read.getServices()[ 0 ].getBindings().length );
		Binding readBinding = read.getServices()[ 0 ].getBindings()[ 0 ];
		assertEquals( "http://acme.example/calculator", readBinding.getAccessPoint().getAddress() );
		assertEquals( tModel.getTModelKey(), readBinding.getTModelInstances()[ 0 ].getTModelKey() );
		assertEquals( "calculator-interface", client.getTModel( tModel.getTModelKey() ).getName() );

		// after logging out the client logs in again for the next publish call
		client.discardAuthorization();
		client.deleteBusiness( key );
		client.deleteTModel( tModel.getTModelKey() );
		assertEquals( 0, client.findBusinesses( "acme", null ).list.length );
		assertEquals( 0, client.findTModels( "calculator", null ).list.length );
	}

	private static String read( File file ) throws Exception
	{
		FileInputStream in = new FileInputStream( file );

		try
		{
			return new String( Streams.readFully( in ) );
		}
		finally
		{
			in.close();
		}
	}

	private static int freePort() throws Exception
	{
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
