/*
 * Checks the byte-level readers that HTTP and MIME messages are parsed with. ChunkedInputStream is
 * checked on its own, and MultipartBuilder output is read back by Multipart. Multipart also reads
 * two hand-written layouts and empty input. MIMEData reads a single part, and MIMEHeaders parses
 * dates. Each Multipart and MIMEData gets a fresh Context from newContext, whose dataDirectory is
 * this test's temporary folder.
 */
package electric.util.io;

import electric.util.Context;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.Multipart;
import electric.util.mime.MultipartBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The stream rules that HTTP and MIME messages rest on: chunked bodies and
 * multipart bodies, written and read back.
 */

public class StreamRulesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void chunkedBodyEndsAtLastChunkAndLeavesTheRest() throws IOException
	{
		// Chunk sizes are hex: 4, 5 and E (14) bytes. The first size line carries an extension,
		// and the last chunk, of size 0, is followed by a trailer line and the blank line that
		// ends the body.
		InputStream in = new ByteArrayInputStream( ( "4;name=value\r\nWiki\r\n5\r\npedia\r\nE\r\n in\r\n\r\nchunks.\r\n"
			+ "0\r\nTrailer: x\r\n\r\nNEXT" ).getBytes( "ISO-8859-1" ) );
		ChunkedInputStream chunked = new ChunkedInputStream( in );

		// The extension and the trailer are dropped, and the CRLFs inside the third chunk are kept
		// as data.
		assertEquals( "Wikipedia in\r\n\r\nchunks.", new String( Streams.readFully( chunked ), "ISO-8859-1" ) );
		assertEquals( -1, chunked.read() );
		// The chunked stream stops right after the ending blank line, leaving NEXT unread in the
		// underlying stream.
		assertEquals( "NEXT", new String( Streams.readFully( in ), "ISO-8859-1" ) );
	}

	@Test
	public void multipartBuiltIsReadBackIntoItsParts() throws IOException
	{
		MIMEData attachment = new MIMEData( "attachment", "text/plain" );
		// The generated id must come back as the part's content label.
		String id = attachment.generateId();
		MIMEHeaders headers = new MIMEHeaders();
		headers.setHeader( "Content-Type", "text/xml" );
		// The start part is <a/> with its own headers, followed by the one attachment.
		MultipartBuilder builder = new MultipartBuilder( new MIMEData[]{ attachment }, "<a/>".getBytes(), headers );
		byte[] body = Streams.readFully( builder.getInputStream() );
		// The declared length must equal the bytes the builder actually produces.
		assertEquals( builder.getContentLength(), body.length );

		// The builder's content type carries the boundary that the reader needs.
		Multipart multipart = new Multipart( new ByteArrayInputStream( body ), builder.getContentType(), null, newContext() );

		assertEquals( "<a/>", new String( multipart.getStartPart().getBytes() ) );
		assertEquals( 1, multipart.getOtherParts().length );
		assertEquals( id, multipart.getOtherParts()[ 0 ].getContentLabel() );
		assertEquals( "attachment", new String( multipart.getOtherParts()[ 0 ].getBytes() ) );
	}

	/**
	 * The timeout turns a read that waits past the end of input into a failure instead of a hang.
	 */
	@Test( timeout = 5000 )
	public void multipartStopsAtEndOfInput() throws IOException
	{
		// parts without Content-Length run to the boundary; the input ends after the last one
		String body = "\r\n--b\r\nContent-Location: http://x/root\r\n\r\n<a/>\r\n"
			+ "--b\r\nContent-Id: <p1>\r\n\r\nhello\r\n--b";
		// start names the root part by its Content-Location.
		String type = "Multipart/Related; boundary=b; start=\"<http://x/root>\"";
		Multipart multipart = new Multipart( new ByteArrayInputStream( body.getBytes() ), type, null, newContext() );

		assertEquals( "<a/>", new String( multipart.getStartPart().getBytes() ) );
		assertEquals( "hello", new String( multipart.getOtherParts()[ 0 ].getBytes() ) );

		try
		{
			// With no bytes there is no part, so the constructor throws IOException.
			new Multipart( new ByteArrayInputStream( new byte[ 0 ] ), type, null, newContext() );
			fail( "an empty body has no parts" );
		}
		catch ( IOException expected )
		{
		}
	}

	@Test
	public void multipartInTheStandardFormIsRead() throws IOException
	{
		// the body begins with the boundary; the start part is named by its Content-ID
		String body = "--b\r\nContent-Id: <p1>\r\n\r\nhello\r\n--b\r\nContent-Id: <root>\r\n\r\n<a/>\r\n--b--";
		// start matches the Content-Id <root> of the second part, so that part is the start part
		// even though it comes last.
		String type = "Multipart/Related; boundary=b; type=text/xml; start=\"<root>\"";
		Multipart multipart = new Multipart( new ByteArrayInputStream( body.getBytes() ), type, null, newContext() );

		assertEquals( "<a/>", new String( multipart.getStartPart().getBytes() ) );
		assertEquals( 1, multipart.getOtherParts().length );
		assertEquals( "hello", new String( multipart.getOtherParts()[ 0 ].getBytes() ) );
	}

	@Test
	public void mimePartWithoutBoundaryIsRead() throws IOException
	{
		String sized = "Content-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello, rest";
		// With Content-Length 5, only hello is read and the rest of the stream is left unread.
		assertEquals( "hello", new String( new MIMEData( new ByteArrayInputStream( sized.getBytes() ), null, newContext() ).getBytes() ) );
		String open = "Content-Type: text/plain\r\n\r\nup to the end";
		// Without a length, the body runs to the end of the input.
		assertEquals( "up to the end", new String( new MIMEData( new ByteArrayInputStream( open.getBytes() ), null, newContext() ).getBytes() ) );
	}

	@Test
	public void dateHeadersAreReadInTheThreeHTTPForms()
	{
		MIMEHeaders headers = new MIMEHeaders();
		headers.addHeader( "Date", "Sun, 06 Nov 1994 08:49:37 GMT" );
		headers.addHeader( "Expires", "Sunday, 06-Nov-94 08:49:37 GMT" );
		headers.addHeader( "Last-Modified", "Sun Nov  6 08:49:37 1994" );
		headers.addHeader( "If-Modified-Since", "yesterday" );

		// All three forms give the same millisecond value; the third form has no zone, yet it is
		// read as GMT.
		assertEquals( 784111777000L, headers.getDateHeader( "Date" ) );
		assertEquals( 784111777000L, headers.getDateHeader( "Expires" ) );
		assertEquals( 784111777000L, headers.getDateHeader( "Last-Modified" ) );
		try
		{
			// Text that matches no form throws IllegalArgumentException rather than returning a
			// default.
			headers.getDateHeader( "If-Modified-Since" );
			fail( "a header that is no date cannot be read as one" );
		}
		catch ( IllegalArgumentException expected )
		{
		}
	}

	private Context newContext()
	{
		Context context = new Context();
		// Multipart and MIMEData are given this folder as their dataDirectory.
		context.setProperty( "dataDirectory", folder.getRoot().getPath() );
		return context;
	}
}
