/*
 * Before each test a docs folder gets four files, and the server starts on it at port 0. The port
 * the system picked is read back from getXURL into base, which every request URL starts with, and
 * the server is shut down after each test. Requests go through open, which only prepares the
 * connection, and read, which drains its body.
 */
package electric.webserver;

import electric.util.io.FileUtil;
import electric.util.io.Streams;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * The embedded web server serves the files of its doc base, with welcome files,
 * If-Modified-Since and byte ranges.
 */

public class WebServerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebServer server;
	private String base;

	@Before
	public void startServer() throws Exception
	{
		File docs = folder.newFolder( "docs" );
		FileUtil.saveFile( docs.getPath(), "index", "<p>home</p>", ".html" );
		// Twenty characters, offsets 0 to 19, which the range checks below count on.
		FileUtil.saveFile( docs.getPath(), "data", "0123456789abcdefghij", ".txt" );
		FileUtil.saveFile( docs.getPath(), "empty", "", ".txt" );
		FileUtil.saveFile( new File( docs, "guide" ).getPath(), "start", "<p>guide</p>", ".html" );
		server = new WebServer( "http://localhost:0" );
		server.setDocBase( docs.getPath() );
		// The test expects /guide/ to get start.html through this list, while / still gets
		// index.html.
		server.addWelcomeFile( "start.html" );
		server.startup();
		base = "http://localhost:" + server.getXURL().getPort();
	}

	@After
	public void stopServer() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void servesFilesAndWelcomeFiles() throws Exception
	{
		HttpURLConnection connection = open( "/data.txt", null, null );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "0123456789abcdefghij", read( connection ) );
		assertEquals( "<p>home</p>", read( open( "/", null, null ) ) );
		assertEquals( "<p>guide</p>", read( open( "/guide/", null, null ) ) );
	}

	@Test
	public void answersIfModifiedSinceAndRanges() throws Exception
	{
		// A date far past the file's time means unchanged, so the answer is 304 with no body.
		HttpURLConnection connection = open( "/data.txt", "If-Modified-Since", "Fri, 01 Jan 2100 00:00:00 GMT" );
		assertEquals( 304, connection.getResponseCode() );

		// Both ends count: bytes 2 to 5 are four characters, out of a total of 20.
		connection = open( "/data.txt", "Range", "bytes=2-5" );
		assertEquals( 206, connection.getResponseCode() );
		assertEquals( "bytes 2-5/20", connection.getHeaderField( "Content-Range" ) );
		assertEquals( "2345", read( connection ) );
		// -3 is the last three bytes, 17 to 19; an end of 99 is cut to 19; a suffix of 30, longer
		// than the file, gives all of it.
		assertEquals( "hij", read( open( "/data.txt", "Range", "bytes=-3" ) ) );
		assertEquals( "fghij", read( open( "/data.txt", "Range", "bytes=15-99" ) ) );
		assertEquals( "0123456789abcdefghij", read( open( "/data.txt", "Range", "bytes=-30" ) ) );

		// Several ranges, or a start past the end, are not answered with a part: the whole file
		// comes back with 200.
		connection = open( "/data.txt", "Range", "bytes=0-1,4-5" );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "0123456789abcdefghij", read( connection ) );
		connection = open( "/data.txt", "Range", "bytes=25-" );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "0123456789abcdefghij", read( connection ) );

		connection = open( "/empty.txt", null, null );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "", read( connection ) );
	}

	private HttpURLConnection open( String path, String header, String value ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( base + path ).openConnection();
		if ( header != null )
			connection.setRequestProperty( header, value );

		return connection;
	}

	private static String read( HttpURLConnection connection ) throws Exception
	{
		InputStream in = connection.getInputStream();
		try
		{
			return new String( Streams.readFully( in ) );
		}
		finally
		{
			in.close();
		}
	}
}
