/*
 * The first test reserves a free port, runs Java2WSDL in the wsdl folder and WSDL2Java in the java
 * folder, and compiles the two generated sources into the classes folder. It then starts the HTTP
 * server, publishes a Greeter and calls it through the generated helper. The generated classes are
 * reached only by reflection through their own class loader, since they do not exist when this
 * file compiles.
 */
package electric.wsdl.tools;

import electric.registry.Registry;
import electric.server.http.HTTP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Java2WSDL writes the WSDL of an interface; WSDL2Java turns it into an interface
 * and a helper that compile, and the helper binds the interface to a running service. Each
 * tool runs as its users run it, in a java process of its own; a helper for a Windows path,
 * which no run here can load, is written by writeHelper alone.
 */
public class WSDLToolsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The live service behind the endpoint; its replies are what the generated interface must
	 * return.
	 */
	public static class Greeter implements IGreeter
	{
		public String greet( String name )
		{
			return "hello " + name;
		}

		public int add( int a, int b )
		{
			return a + b;
		}
	}

	@Test
	public void generatedInterfaceCompilesAndBindsToTheService() throws Exception
	{
		// Binding port 0 picks a free port; the socket is closed so that HTTP.startup can bind
		// that port itself.
		ServerSocket socket = new ServerSocket( 0 );
		String url = "http://localhost:" + socket.getLocalPort() + "/soap";
		socket.close();

		File wsdl = folder.newFolder( "wsdl" );
		File java = folder.newFolder( "java" );
		File classes = folder.newFolder( "classes" );

		// -d . writes into the working folder that run sets, here wsdl, and -e puts the service
		// address into the WSDL.
		assertEquals( 0, run( wsdl, new String[]{ "electric.wsdl.tools.Java2WSDL", "electric.wsdl.tools.IGreeter", "-d", ".", "-e", url + "/greeter" } ) );
		File file = new File( wsdl, "IGreeter.wsdl" );
		assertTrue( file.exists() );

		assertEquals( 0, run( java, new String[]{ "electric.wsdl.tools.WSDL2Java", file.toURI().toString(), "-p", "gen", "-d", "." } ) );
		String[] sources = new String[]{ "-d", classes.getPath(), "-cp", System.getProperty( "java.class.path" ),
			new File( java, "IGreeter.java" ).getPath(), new File( java, "IGreeterHelper.java" ).getPath() };
		// Null streams make the compiler use the console; 0 means both files compiled against the
		// test's class path.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, sources ) );

		HTTP.startup( url );
		try
		{
			Registry.publish( "greeter", new Greeter() );

			// The test's loader is the parent, so the generated code finds the platform classes.
			ClassLoader loader = new URLClassLoader( new URL[]{ classes.toURI().toURL() }, getClass().getClassLoader() );
			Class type = loader.loadClass( "gen.IGreeter" );
			// bind is static and takes the URL of the live WSDL, served at the service URL plus
			// .wsdl.
			Object greeter = loader.loadClass( "gen.IGreeterHelper" ).getMethod( "bind", new Class[]{ String.class } ).invoke( null, new Object[]{ url + "/greeter.wsdl" } );
			assertEquals( "hello bob", type.getMethod( "greet", new Class[]{ String.class } ).invoke( greeter, new Object[]{ "bob" } ) );
			assertEquals( Integer.valueOf( 5 ), type.getMethod( "add", new Class[]{ int.class, int.class } ).invoke( greeter, new Object[]{ Integer.valueOf( 2 ), Integer.valueOf( 3 ) } ) );
		}
		finally
		{
			HTTP.shutdown( url );
		}
	}

	@Test
	public void theHelperForAWindowsWSDLPathCompiles() throws Exception
	{
		File java = folder.newFolder( "java" );
		File source = new File( java, "GreeterHelper.java" );
		PrintWriter writer = new PrintWriter( new FileWriter( source ) );
		// The path holds backslashes, and Runnable is given as the interface so that the source
		// compiles without any generated one.
		WSDL2Java.writeHelper( "gen", "Greeter", "Runnable", "C:\\wsdl\\IGreeter.wsdl", writer );
		writer.close();

		String[] sources = new String[]{ "-d", folder.newFolder( "classes" ).getPath(), "-cp", System.getProperty( "java.class.path" ), source.getPath() };
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, sources ) );
	}

	/**
	 * Runs a class in a new java process with the test's electric.home and class path, working in
	 * dir and sharing this process's console, and returns its exit code.
	 */
	private static int run( File dir, String[] args ) throws IOException, InterruptedException
	{
		String[] command = new String[ args.length + 4 ];
		command[ 0 ] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		command[ 1 ] = "-Delectric.home=" + System.getProperty( "electric.home" );
		command[ 2 ] = "-cp";
		command[ 3 ] = System.getProperty( "java.class.path" );
		System.arraycopy( args, 0, command, 4, args.length );

		return new ProcessBuilder( command ).directory( dir ).inheritIO().start().waitFor();
	}
}

/**
 * The interface the tools start from.
 */
interface IGreeter
{
	String greet( String name );

	int add( int a, int b );
}
