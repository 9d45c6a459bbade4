/*
 * Pins down the text helpers. Lex reads tokens, delimiters, quoted strings, patterns and entities
 * and counts lines. XURL splits and rebuilds URLs, and Strings cuts and joins paths. Each test
 * steps through a fixed input and checks every value returned, in order.
 */
package electric.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/**
 * The text rules the XML, HTTP and cookie jobs rest on: Lex tokens, delimiters, patterns,
 * entities and line numbers; XURL parts; Strings head, tail and splice.
 */
public class TextRulesTest
{
	@Test
	public void lexReadsTokensDelimitersAndQuotedStrings() throws IOException
	{
		// The characters ;, and = are delimiters and come back as tokens of their own; spaces only
		// separate tokens.
		Lex lex = new Lex( "a=1; b = \"two words\" ", ";,=", 57 );
		assertEquals( "a", lex.readToken() );
		// With an argument, readToken returns the expected token.
		assertEquals( "=", lex.readToken( "=" ) );
		assertEquals( "1", lex.readToken() );
		assertEquals( ";", lex.readToken() );
		assertEquals( "b", lex.readToken() );
		assertEquals( "=", lex.readToken() );
		// A quoted string is one token without its quotes, with the inner space kept.
		assertEquals( "two words", lex.readToken() );
		// The trailing space is skipped, so nothing is left.
		assertTrue( lex.eof() );
	}

	@Test
	public void lexReadsToPatternsAndDecodesEntities() throws IOException
	{
		Lex lex = new Lex( new StringReader( "x &lt;&#65;&#x42;&bad; y<![CDATA[q]]>!-->" ), "<>", 0 );
		// Named entities and decimal and hex character references are decoded, while the unknown
		// &bad; stays as written. The < pattern ends the read and is left in the input, so
		// peekString sees it next.
		assertEquals( "x <AB&bad; y", lex.readToPattern( "<", 72 ) );
		assertTrue( lex.peekString( "<![CDATA[" ) );
		lex.skip( 9 );
		// The three pattern reads treat their pattern differently, as the expected values show: <
		// is left in the input, ]]> is returned with the text, and --> is consumed but not
		// returned.
		assertEquals( "q]]>", lex.readToPattern( "]]>", 6 ) );
		assertEquals( "!", lex.readToPattern( "-->", 2 ) );
		assertEquals( -1, lex.peek() );
		// With no match, the rest of the input is returned.
		assertEquals( "rest", new Lex( "rest" ).readToPattern( ";", 8 ) );
	}

	@Test
	public void lexCountsLinesAndNamesWhatItExpected() throws IOException
	{
		Lex lex = new Lex( new StringReader( "<a>\n\n<b>" ), "<>", 1 );
		lex.readToPattern( ">", 2 );
		// reset returns to this point, with the line count as it was here.
		lex.mark( 2 );
		lex.skipWhitespace();
		// Skipping the two newlines takes the count from 1 to 3.
		assertEquals( 3, lex.getLineNumber() );
		lex.reset();
		assertEquals( 1, lex.getLineNumber() );
		lex.readChar( '<' );
		try
		{
			lex.readChar( '/' );
			fail( "readChar accepted a wrong character" );
		}
		catch ( IOException exception )
		{
			assertEquals( "expected '/' but found 'b' on line 3", exception.getMessage() );
		}
	}

	@Test
	public void xurlSplitsItsParts() throws Exception
	{
		XURL url = new XURL( "http://localhost:8004/soap/urn:a.wsdl?x=1#top" );
		assertEquals( "http", url.getProtocol() );
		assertEquals( "localhost", url.getHost() );
		assertEquals( 8004, url.getPort() );
		// getFile keeps the query but not the fragment.
		assertEquals( "/soap/urn:a.wsdl?x=1", url.getFile() );
		assertEquals( "top", url.getReference() );
		assertTrue( url.hasLocalHost() );
		assertEquals( "http://localhost:8004/soap/urn:a.wsdl?x=1#top", url.toString() );

		XURL bare = new XURL( "https://example.com" );
		// With no port given, https defaults to 443 and an empty path to /.
		assertEquals( 443, bare.getPort() );
		assertEquals( "/", bare.getFile() );
		// Port 0, with null file and reference, rebuilds without a trailing slash.
		assertEquals( "tcp://h:0", new XURL( "tcp", "h", 0, null, null ).toString() );

		assertTrue( XURL.hasProtocol( "jms://queue" ) );
		assertFalse( XURL.hasProtocol( "dir/file.wsdl" ) );
		try
		{
			// A string without a protocol is rejected by the constructor, matching hasProtocol
			// returning false for it.
			new XURL( "dir/file.wsdl" );
			fail( "a url without protocol was accepted" );
		}
		catch ( java.net.MalformedURLException exception )
		{
		}
	}

	@Test
	public void stringsCutAndJoinPaths()
	{
		// head cuts before the last separator and tail after it; when the separator is absent,
		// both return the whole string.
		assertEquals( "/a/b", Strings.head( "/a/b/c.html", '/' ) );
		assertEquals( "c.html", Strings.tail( "/a/b/c.html", '/' ) );
		assertEquals( "none", Strings.head( "none", '?' ) );
		assertEquals( "none", Strings.tail( "none", ':' ) );
		// splice leaves exactly one slash at the join whether the slash is on the left or the
		// right; null adds nothing.
		assertEquals( "/ctx/x", Strings.splice( "/ctx/", "/x" ) );
		assertEquals( "/ctx/x", Strings.splice( "/ctx", "x" ) );
		assertEquals( "/ctx", Strings.splice( "/ctx", null ) );
	}
}
