package electric.util.license.tools;

import static org.junit.Assert.*;

import electric.util.Strings;
import electric.util.io.FileUtil;
import electric.util.io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Activate saves the data it is given and shows it, but no code passes the licence check, so
 * a made-up one is reported invalid; with -e and nothing saved the data is reported missing.
 * Activate ends the process, so it runs in one of its own, on a copy of the shipped home.
 */
public class ActivateTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void madeUpCodeIsSavedAndReportedInvalid() throws Exception
	{
		String output = activate( new String[]{ "-a", "made-up-code", "-u", "someone" } );

		assertTrue( output, output.indexOf( "new activation information has been saved" ) != -1 );
		assertTrue( output, output.indexOf( "user id          : someone" ) != -1 );
		assertTrue( output, output.indexOf( "invalid registration data" ) != -1 );
		String config = read( new File( folder.getRoot(), "common/WEB-INF/config.xml" ) );
		assertTrue( config, config.indexOf( "<activationCode>made-up-code</activationCode>" ) != -1 );
		assertTrue( config, config.indexOf( "<userId>someone</userId>" ) != -1 );
	}

	@Test
	public void showWithNoDataReportsItMissing() throws Exception
	{
		String output = activate( new String[]{ "-e" } );

		assertTrue( output, output.indexOf( "missing activation information" ) != -1 );
	}

	// runs activate on a copy of the shipped home and returns what it printed
	private String activate( String[] args ) throws Exception
	{
		// Each test gets a fresh copy of the shipped home, so activation data saved by one run
		// never reaches the shipped home or another test.
		FileUtil.copyFiles( new File( System.getProperty( "electric.home" ) ), folder.getRoot() );

		// There are five fixed slots before the arguments: the java binary, the home property,
		// -cp, the class path and the main class.
		String[] command = new String[ args.length + 5 ];
		command[ 0 ] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		command[ 1 ] = "-Delectric.home=" + folder.getRoot().getAbsolutePath();
		command[ 2 ] = "-cp";
		// Surefire's own name for the test class path comes first, and the running class path is
		// the fallback.
		command[ 3 ] = System.getProperty( "surefire.test.class.path", System.getProperty( "java.class.path" ) );
		command[ 4 ] = Activate.class.getName();
		System.arraycopy( args, 0, command, 5, args.length );

		Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
		// The output is read to its end before waiting, so a child that fills the pipe cannot
		// stall.
		String output = Strings.toString( Streams.readFully( process.getInputStream() ) );
		process.waitFor();
		return output;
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
}
