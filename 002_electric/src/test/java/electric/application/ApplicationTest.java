package electric.application;

import static org.junit.Assert.*;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.application.tools.NewApp;
import electric.application.tools.Undeploy;
import electric.registry.Registry;
import electric.service.IService;
import electric.template.esp.ESPServlet;
import electric.util.Context;
import electric.util.Strings;
import electric.util.directory.MonitoredRoot;
import electric.util.io.Streams;
import electric.util.mime.MIMEData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;

/**
 * An application made by NewApp and started by AppLauncher serves its web application,
 * publishes the services of WEB-INF/services and follows their files; Undeploy and the admin
 * service system/application change it while it runs, and a change from a non-local address is
 * refused while the licence keeps remote deployment off.
 */
public class ApplicationTest
{
	/**
	 * Every test shares one application under this folder. Each test therefore uses service and
	 * file names of its own.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static File appDir;
	private static String createdConfig;
	private static String url;
	private static AppMonitor monitor;

	@BeforeClass
	public static void createAndStart() throws Exception
	{
		// This must be set before NewApp.install, so that "app1" is made under the temporary
		// folder that appDir points to.
		System.setProperty( "electric.apphome", home.getRoot().getAbsolutePath() );
		NewApp.install( "app1", false );
		appDir = new File( home.getRoot(), "app1" );

		// the servers on a free port, and hot deploy on (newapp turns it off)
		File config = new File( appDir, "WEB-INF/config.xml" );
		// The config as NewApp wrote it is kept, so the first test can check its default 8004 url.
		createdConfig = read( config );
		// Port 0 gives a free port. The socket is closed so the application can bind that port.
		ServerSocket socket = new ServerSocket( 0 );
		url = "http://localhost:" + socket.getLocalPort() + "/app1";
		socket.close();
		write( config, Strings.replace( Strings.replace( createdConfig, "http://localhost:8004/app1", url ), "<hotDeploy>no", "<hotDeploy>yes" ) );
		Application.setHotDeploy( true ); // in case the platform was started before
		// This keeps file changes within the 15 second waits of waitFor.
		MonitoredRoot.setSyncCycle( 1 );

		// "echo" is written before the start, so it is published at startup. Its prefix "a" is
		// behind the expected "a:x" and "echo a".
		writeService( "echo", "a" );
		write( new File( appDir, "hello.txt" ), "hello" );
		write( new File( appDir, "hello.html" ), "<p>hello</p>" );
		monitor = AppLauncher.startApplication( "app1" );
		// MIME attachments are kept in files of the admin service's data directory until read
		((IService) Registry.get( "system/application" )).getContext().setProperty( "dataDirectory", home.newFolder().getPath() );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// This is null when startApplication failed.
		if ( monitor != null )
			monitor.stopApp();

		// Cleared so later test classes in this JVM do not see this application home.
		System.clearProperty( "electric.apphome" );
	}

	@Test
	public void newAppIsStartedAndFollowsItsServiceFiles() throws Exception
	{
		assertTrue( createdConfig, createdConfig.indexOf( "<url>http://localhost:8004/app1/services</url>" ) != -1 );
		assertTrue( "the folder of the jars that addJar writes", new File( appDir, "WEB-INF/lib" ).isDirectory() );
		assertEquals( "hello", Strings.toString( Streams.readFully( new URL( url + "/hello.txt" ).openStream() ) ) );
		assertEquals( "text/html", new URL( url + "/hello.html" ).openConnection().getContentType() );
		assertEquals( "a:x", call( "echo" ) );

		// Rewriting the file with another prefix must replace the running service. Deleting the
		// file must unpublish it, so binding fails and call returns null.
		writeService( "hot", "b" );
		waitFor( "hot", "b:x" );
		writeService( "hot", "bb" );
		waitFor( "hot", "bb:x" );
		new File( appDir, "WEB-INF/services/hot.xml" ).delete();
		waitFor( "hot", null );
	}

	@Test
	public void undeployRemovesAServiceFromTheRunningApp() throws Exception
	{
		writeService( "gone", "g" );
		waitFor( "gone", "g:x" );

		Undeploy.main( new String[]{ "app1", "gone" } );

		assertFalse( new File( appDir, "WEB-INF/services/gone.xml" ).exists() );
		waitFor( "gone", null );
	}

	@Test
	public void undeployRemovesAJarFromTheRunningApp() throws Exception
	{
		File jar = new File( appDir, "WEB-INF/lib/old.jar" );
		JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
		out.putNextEntry( new ZipEntry( "old.txt" ) );
		out.close();

		// run as its users run it, in a JVM of its own
		String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		// The child JVM does not inherit system properties, so both homes are passed on the
		// command line.
		ProcessBuilder builder = new ProcessBuilder( new String[]{ java, "-cp", System.getProperty( "java.class.path" ), "-Delectric.home=" + System.getProperty( "electric.home" ),
			"-Delectric.apphome=" + home.getRoot().getAbsolutePath(), Undeploy.class.getName(), "app1", "old.jar" } );
		builder.redirectErrorStream( true );
		Process process = builder.start();
		// The output is read before waiting, so a full pipe cannot block the child. It then serves
		// as the assertion message.
		String output = Strings.toString( Streams.readFully( process.getInputStream() ) );
		// waitFor with a timeout returns false if the child is still running.
		assertTrue( process.waitFor( 60, TimeUnit.SECONDS ) );
		assertEquals( output, 0, process.exitValue() );
		assertFalse( output, jar.exists() );
	}

	@Test
	public void adminServiceListsAndAddsServicesAndRefusesRemoteChanges() throws Exception
	{
		IApplication admin = (IApplication) Registry.bind( url + "/services/system/application.wsdl", IApplication.class );

		String endpoints = Arrays.asList( admin.getEndpoints() ).toString();
		assertTrue( endpoints, endpoints.indexOf( url + "/services" ) != -1 );
		ServiceDescriptor[] descriptors = admin.getServiceDescriptors();
		String echo = null;
		// The service is found by its urn "/echo". Its description comes from writeService.
		for ( int i = 0; i < descriptors.length; i++ )
			if ( descriptors[ i ].getExtensibilityElement( "urn" ).getString().equals( "/echo" ) )
				echo = descriptors[ i ].description;
		assertEquals( "echo a", echo );

		ServiceDescriptor added = new ServiceDescriptor( Echo.class.getName(), new String[]{ IEcho.class.getName() }, null, new String[]{ "n" } );
		added.publish = true;
		admin.addService( "added", added );
		waitFor( "added", "n:x" );
		// the overload that takes the descriptor as a MIME attachment
		admin.addService( "mime", new MIMEData( read( new File( appDir, "WEB-INF/services/echo.xml" ) ) ) );
		waitFor( "mime", "a:x" );

		// the licence check keeps remote deployment off
		Application.enable();
		assertFalse( Application.isEnabled() );
		// The admin service reads the request from this thread property. The proxy's remote
		// address is not local.
		Context.thread().setProperty( "httpRequest", requestFrom( "192.0.2.1" ) );
		try
		{
			((IApplication) Application.createAppAsService()).removeService( "added" );
			fail( "a change from a non-local address is refused" );
		}
		catch ( DeploymentException expected )
		{
			assertEquals( "remote deployment is disabled", expected.getMessage() );
		}
		finally
		{
			// Removed so later calls on this thread are not taken as coming from that address.
			Context.thread().removeProperty( "httpRequest" );
		}
		// The refused removal left the service file in place.
		assertTrue( new File( appDir, "WEB-INF/services/added.xml" ).exists() );
	}

	@Test
	public void adminServiceAddsAndRemovesServlets() throws Exception
	{
		IApplication admin = (IApplication) Registry.bind( url + "/services/system/application.wsdl", IApplication.class );
		write( new File( appDir, "hello.page" ), "<%= name %>" );
		// Before the servlet is added, the page is served as a plain file.
		assertEquals( "<%= name %>", call( "/hello.page?name=x" ) );

		admin.addServlet( "page", "*.page", ESPServlet.class.getName() );
		waitFor( "/hello.page?name=x", "x" );
		assertTrue( admin.removeServlet( "page" ) );
		// A second removal of the same servlet answers false.
		assertFalse( admin.removeServlet( "page" ) );
		waitFor( "/hello.page?name=x", "<%= name %>" );
	}

	@Test
	public void webFilesAnswerAfterAJarIsRemoved() throws Exception
	{
		// a service whose class, outside electric.*, the application loads from a jar of WEB-INF/lib
		IApplication admin = (IApplication) Registry.bind( url + "/services/system/application.wsdl", IApplication.class );
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream( bytes );
		// TestName is outside electric.*, so the application loads it from the jar in WEB-INF/lib.
		jar.putNextEntry( new ZipEntry( "org/junit/rules/TestName.class" ) );
		jar.write( Streams.readFully( TestName.class.getResourceAsStream( "TestName.class" ) ) );
		jar.close();
		admin.addJar( "result.jar", new MIMEData( bytes.toByteArray() ) );
		write( new File( appDir, "WEB-INF/services/result.xml" ), "<service><constructor><class>" + TestName.class.getName() + "</class></constructor></service>" );
		for ( long end = System.currentTimeMillis() + 15000; Registry.get( "result" ) == null && System.currentTimeMillis() < end; )
			Thread.sleep( 100 );
		Object published = Registry.get( "result" );
		assertNotNull( published );

		// the application restarts its units on a new loader (the class is also on the test class path)
		assertTrue( admin.removeJar( "result.jar" ) );
		// Wait until the application's restart has published a new object under "result".
		for ( long end = System.currentTimeMillis() + 15000; Registry.get( "result" ) == published && System.currentTimeMillis() < end; )
			Thread.sleep( 100 );
		assertNotSame( published, Registry.get( "result" ) );
		assertEquals( "hello", call( "/hello.txt" ) );
		assertEquals( "a:x", call( "echo" ) );
	}

	private static void writeService( String name, String prefix ) throws Exception
	{
		write( new File( appDir, "WEB-INF/services/" + name + ".xml" ), "<service><constructor><class>" + Echo.class.getName()
			+ "</class><args><arg>" + prefix + "</arg></args></constructor><interface>" + IEcho.class.getName()
			+ "</interface><description>echo " + prefix + "</description></service>" );
	}

	// the answer of the service at the path, or of a GET of the page at /path; null if it cannot be had
	private static String call( String path )
	{
		try
		{
			// A leading '/' means a GET of a web page. Anything else is a service name, bound
			// through its WSDL.
			if ( path.startsWith( "/" ) )
				return Strings.toString( Streams.readFully( new URL( url + path ).openStream() ) );

			return ((IEcho) Registry.bind( url + "/services/" + path + ".wsdl", IEcho.class )).echo( "x" );
		}
		catch ( Throwable t )
		{
			// Any failure yields null, so waitFor can poll until a service appears or goes away.
			return null;
		}
	}

	private static void waitFor( String path, String answer ) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		String result = call( path );
		// Polls every 100 ms for up to 15 seconds. A null answer waits until the call fails. The
		// final assert reports the last result.
		while ( (answer == null ? result != null : !answer.equals( result )) && System.currentTimeMillis() < end )
		{
			Thread.sleep( 100 );
			result = call( path );
		}

		assertEquals( answer, result );
	}

	private static HttpServletRequest requestFrom( final String address )
	{
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke( Object proxy, Method method, Object[] args )
			{
				// Every other method answers null. A method with a primitive return type therefore
				// throws NullPointerException if called.
				return method.getName().equals( "getRemoteAddr" ) ? address : null;
			}
		};

		return (HttpServletRequest) Proxy.newProxyInstance( HttpServletRequest.class.getClassLoader(), new Class[]{ HttpServletRequest.class }, handler );
	}

	static String read( File file ) throws Exception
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

	static void write( File file, String text ) throws Exception
	{
		OutputStream out = new FileOutputStream( file );
		out.write( text.getBytes( "UTF-8" ) );
		out.close();
	}
}
