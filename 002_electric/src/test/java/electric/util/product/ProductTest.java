/*
 * Each test points Product or ProductUtils at a config.xml under a home folder and checks what
 * gets configured. The first starts from the home the test run already has, and the others write
 * their own config.xml into a temporary folder. The two-thread startup test changes Product's
 * private static started and productConfig fields through reflection, and also the app path in
 * Paths. It saves all three first and restores them in finally, because static state is shared by
 * every test in the JVM. The last test starts a second java process, so the home is worked out
 * afresh from that process's working folder and class path.
 */
package electric.util.product;

import electric.glue.config.GLUEStd;
import electric.util.path.Paths;
import electric.xml.Document;
import electric.xml.io.Namespaces;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starting the platform from config.xml: the shipped home names GLUEStd, which applies EXMLPlus's
 * settings first; they make the standard types and the type factories available; a config.xml
 * without a product element is refused; another thread waits for the configuration while startup
 * loads it; a config jar in the lib folder of the current folder makes that folder the home.
 */
public class ProductTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Bean
	{
		public String name;
	}

	@Test
	public void startupConfiguresProductNamedInShippedConfig() throws Exception
	{
		Product.startup();

		assertTrue( Product.getProductConfig() instanceof GLUEStd );
		// Types are looked up only after startup: int gets its schema name, and Bean, a plain
		// class with one public field, gets a complex type.
		Namespaces namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		assertEquals( "int", namespaces.getTypeForJavaClass( int.class ).getName() );
		assertTrue( namespaces.getTypeForJavaClass( Bean.class ) instanceof ComplexType );
	}

	@Test
	public void configWithoutProductElementIsRefused() throws Exception
	{
		File webInf = new File( folder.getRoot(), "WEB-INF" );
		webInf.mkdir();
		FileWriter writer = new FileWriter( new File( webInf, "config.xml" ) );
		writer.write( "<config><log>ERROR</log></config>" );
		writer.close();

		try
		{
			// Either call may raise the ParseException; fail is reached only if both accept the
			// file.
			ProductUtils.getConfigurator( ProductUtils.getConfigDocument( folder.getRoot().getAbsolutePath() ) );
			fail( "a config.xml without product is refused" );
		}
		catch ( ParseException expected )
		{
			assertTrue( expected.getMessage(), expected.getMessage().startsWith( "product element is missing" ) );
		}
	}

	/**
	 * Its constructor blocks until released, which keeps startup inside loading the config while
	 * another thread asks for it.
	 */
	public static class SlowConfig implements IProductConfig
	{
		/**
		 * One-shot latches of count one: once at zero they stay open, so a second construction in
		 * the same JVM would not block.
		 */
		static final CountDownLatch entered = new CountDownLatch( 1 );
		static final CountDownLatch release = new CountDownLatch( 1 );

		public SlowConfig() throws InterruptedException
		{
			entered.countDown();
			release.await();
		}

		public void configure( Document document, String path, boolean startServices ) {}
		public ProductInfo getProductInfo() { return new ProductInfo( "test", 0, 0, 0, 0 ); }
		public String getExtraDescription() { return null; }
	}

	@Test
	public void callerDuringStartupGetsTheLoadedConfig() throws Exception
	{
		write( new File( folder.getRoot(), "WEB-INF" ), "<config><product><config>" + SlowConfig.class.getName() + "</config></product></config>" );
		Field started = Product.class.getDeclaredField( "started" );
		Field config = Product.class.getDeclaredField( "productConfig" );
		started.setAccessible( true );
		config.setAccessible( true );
		Object wasStarted = started.get( null );
		Object wasConfig = config.get( null );
		String appPath = Paths.getAppPath();
		// Setting started to false makes startup run again even if an earlier test already started
		// the product.
		started.set( null, Boolean.FALSE );
		try
		{
			Thread starter = new Thread()
			{
				public void run() { Product.startup( folder.getRoot().getAbsolutePath() ); }
			};
			starter.start();
			SlowConfig.entered.await();
			final Object[] seen = new Object[ 1 ];
			Thread caller = new Thread()
			{
				public void run() { seen[ 0 ] = Product.getProductConfig(); }
			};
			caller.start();
			// Spins until the caller is BLOCKED, waiting to enter a monitor held during startup,
			// or has already ended; releasing earlier would let the caller run after startup is
			// done.
			while ( caller.isAlive() && caller.getState() != Thread.State.BLOCKED )
				Thread.yield();
			SlowConfig.release.countDown();
			caller.join();
			starter.join();

			assertTrue( "config seen: " + seen[ 0 ], seen[ 0 ] instanceof SlowConfig );
		}
		finally
		{
			started.set( null, wasStarted );
			config.set( null, wasConfig );
			Paths.setAppPath( appPath );
		}
	}

	public static class PrintHome
	{
		public static void main( String[] args )
		{
			System.out.print( Paths.getElectricHome() );
		}
	}

	@Test
	public void configJarInLibOfCurrentFolderMakesItTheHome() throws Exception
	{
		write( new File( folder.getRoot(), "common/WEB-INF" ), "<config/>" );
		// The first entry is relative, so the child resolves lib/glue-std.jar against its working
		// folder, the temporary one; the other two are where Paths and PrintHome were loaded from,
		// so the child can load them.
		String classPath = "lib" + File.separator + "glue-std.jar" + File.pathSeparator + location( Paths.class ) + File.pathSeparator + location( PrintHome.class );
		ProcessBuilder builder = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", classPath, PrintHome.class.getName() );
		Process process = builder.directory( folder.getRoot() ).redirectErrorStream( true ).start();
		String home = new String( process.getInputStream().readAllBytes() );
		process.waitFor();

		// The home is printed relative, as "." plus the separator, for example "./" on Unix.
		assertEquals( "." + File.separator, home );
	}

	private static String location( Class theClass ) throws Exception
	{
		return new File( theClass.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
	}

	private static void write( File webInf, String xml ) throws Exception
	{
		webInf.mkdirs();
		FileWriter writer = new FileWriter( new File( webInf, "config.xml" ) );
		writer.write( xml );
		writer.close();
	}
}
