package electric.util.io;

import electric.util.encoding.Encodings;
import electric.util.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Reading, copying and wrapping of streams. The methods that take an event
 * code log the bytes they pass under it when that event is being logged;
 * -1 means no event.
 */

public final class Streams
{
	/**
	 * How many bytes are looked at for a byte order mark or XML declaration.
	 */
	private static final int PROLOG_SIZE = 200;

	// ********** READING **********

	/**
	 * Returns all the bytes up to the end of the stream.
	 */
	public static byte[] readFully( InputStream in ) throws IOException
	{
		return in.readAllBytes();
	}

	/**
	 * Returns exactly length bytes, or all bytes up to the end of the stream
	 * if length is -1. A stream that ends early throws EOFException.
	 */
	public static byte[] readFully( InputStream in, int length ) throws IOException
	{
		// Any negative length, not only -1, reads to the end.
		if ( length < 0 )
			return in.readAllBytes();

		// readNBytes returns fewer than length bytes only when the stream ends first.
		byte[] bytes = in.readNBytes( length );
		if ( bytes.length < length )
			throw new EOFException( "expected " + length + " bytes, got " + bytes.length );

		return bytes;
	}

	public static byte[] readFully( InputStream in, int length, long event ) throws IOException
	{
		byte[] bytes = readFully( in, length );
		log( event, bytes, 0, bytes.length );
		return bytes;
	}

	/**
	 * Returns the next line with its line end ("\r\n" or "\n"), read byte by
	 * byte so nothing after it is consumed. The last line may have no line end.
	 * Returns null at the end of the stream.
	 */
	public static String readLine( InputStream in ) throws IOException
	{
		StringBuffer line = new StringBuffer();
		int c;
		while ( ( c = in.read() ) != -1 )
		{
			// Each byte becomes one char with no charset decoding.
			line.append( (char) c );
			if ( c == '\n' )
				break;
		}

		// An empty string is never returned: a blank line still holds its line end, and null marks
		// the end.
		return ( c == -1 && line.length() == 0 ) ? null : line.toString();
	}

	/**
	 * Returns the next length bytes, or fewer if the stream ends first.
	 * Throws EOFException if the stream has already ended.
	 */
	public static byte[] readUpTo( InputStream in, int length ) throws IOException
	{
		byte[] bytes = in.readNBytes( length );
		// A length of 0 returns an empty array, even at the end of the stream.
		if ( bytes.length == 0 && length > 0 )
			throw new EOFException();

		return bytes;
	}

	// ********** COPYING **********

	/**
	 * Copies length bytes, or up to the end of the stream if length is -1,
	 * through a buffer of the given size. A stream that ends early throws
	 * EOFException.
	 */
	public static void copy( InputStream in, OutputStream out, int length, int bufferSize ) throws IOException
	{
		copy( in, out, length, bufferSize, -1L );
	}

	public static void copy( InputStream in, OutputStream out, int length, int bufferSize, long event ) throws IOException
	{
		byte[] buffer = new byte[ bufferSize ];
		int remaining = length;
		// A length of 0 copies nothing and reads nothing.
		while ( length < 0 || remaining > 0 )
		{
			// Never asks for more than remaining, so bytes after the copied length stay in the
			// stream.
			int count = in.read( buffer, 0, ( length < 0 ) ? bufferSize : Math.min( remaining, bufferSize ) );
			if ( count == -1 )
			{
				if ( length < 0 )
					return;

				throw new EOFException( remaining + " of " + length + " bytes missing" );
			}

			out.write( buffer, 0, count );
			log( event, buffer, 0, count );
			remaining -= count;
		}
	}

	/**
	 * Copies the bytes up to the next MIME boundary, that is up to "\r\n"
	 * followed by the boundary. The boundary is consumed but not copied, and
	 * neither is the line end before it. A stream that ends before the
	 * boundary throws EOFException.
	 */
	public static void copy( InputStream in, OutputStream out, String boundary, long event ) throws IOException
	{
		// The pattern's first byte, '\r', appears nowhere else in it, so after a
		// mismatch the search can go on from the current byte.
		byte[] pattern = ( "\r\n" + boundary ).getBytes( "ISO-8859-1" );
		ByteArrayOutputStream copied = new ByteArrayOutputStream();
		int matched = 0;
		// A boundary at the very start of the stream, without the "\r\n" before it, is not found.
		while ( matched < pattern.length )
		{
			int c = in.read();
			if ( c == -1 )
				throw new EOFException( "no boundary " + boundary );

			if ( c == ( pattern[ matched ] & 0xFF ) )
			{
				matched++;
				continue;
			}

			// On a mismatch the bytes matched so far were data after all and are copied. With
			// boundary "--b" and input "a\r\nx", "\r\n" matches two bytes, 'x' fails, so "\r\n"
			// and 'x' are copied.
			copied.write( pattern, 0, matched );
			matched = 0;
			// A mismatching '\r' may itself start the boundary, so it counts as the first matched
			// byte and is not copied yet.
			if ( c == ( pattern[ 0 ] & 0xFF ) )
				matched = 1;
			else
				copied.write( c );

			// Flushed in pieces so a long part is never held whole in memory.
			if ( copied.size() >= 8192 )
				flush( copied, out, event );
		}

		flush( copied, out, event );
	}

	// ********** READERS AND WRITERS **********

	/**
	 * Returns a reader of XML text in the stream. A byte order mark or the
	 * encoding named in the XML declaration decides the charset; UTF-8 is the
	 * default.
	 */
	public static Reader getReader( InputStream in ) throws IOException
	{
		BufferedInputStream input = new BufferedInputStream( in );
		// Reading exactly PROLOG_SIZE bytes stays within the mark limit, so reset returns to the
		// start; a shorter stream gives a shorter prolog.
		input.mark( PROLOG_SIZE );
		byte[] prolog = input.readNBytes( PROLOG_SIZE );
		input.reset();

		// A UTF-8 byte order mark is skipped, as the UTF-8 decoder would keep it.
		if ( prolog.length >= 3 && prolog[ 0 ] == (byte) 0xEF && prolog[ 1 ] == (byte) 0xBB && prolog[ 2 ] == (byte) 0xBF )
			input.skip( 3 );

		// A UTF-16 byte order mark is left in the stream; the UTF-16 decoder reads it to choose
		// the byte order.
		return new InputStreamReader( input, getXMLEncoding( prolog ) );
	}

	public static Reader getReader( File file ) throws IOException
	{
		// Closing the returned reader closes the file stream.
		return getReader( new FileInputStream( file ) );
	}

	/**
	 * Returns a writer that encodes in the Java charset for the XML encoding
	 * name; UTF-8 when it is null.
	 */
	public static Writer getWriter( OutputStream out, String xmlEncoding ) throws IOException
	{
		return new OutputStreamWriter( out, Encodings.getJavaEncoding( xmlEncoding ) );
	}

	public static Writer getWriter( File file, String xmlEncoding ) throws IOException
	{
		return getWriter( new FileOutputStream( file ), xmlEncoding );
	}

	// ********** HELPERS **********

	private static String getXMLEncoding( byte[] prolog ) throws IOException
	{
		// FE FF and FF FE are the two UTF-16 byte order marks.
		if ( prolog.length >= 2 && ( ( prolog[ 0 ] == (byte) 0xFE && prolog[ 1 ] == (byte) 0xFF ) || ( prolog[ 0 ] == (byte) 0xFF && prolog[ 1 ] == (byte) 0xFE ) ) )
			return "UTF-16";

		// ISO-8859-1 turns each byte into one char, so indexes in text match byte offsets.
		String text = new String( prolog, "ISO-8859-1" );
		int end = text.indexOf( "?>" );
		int index = text.indexOf( "encoding" );
		// An "encoding" found only after "?>" is not in the declaration. A declaration longer than
		// the prolog also falls back to UTF-8.
		if ( !text.startsWith( "<?xml" ) || end == -1 || index == -1 || index > end )
			return "UTF-8";

		int open = index + "encoding".length();
		while ( open < end && text.charAt( open ) != '"' && text.charAt( open ) != '\'' )
			open++;

		// The closing quote must match the opening one: <?xml version="1.0"
		// encoding='ISO-8859-1'?> passes ISO-8859-1 on.
		int close = ( open < end ) ? text.indexOf( text.charAt( open ), open + 1 ) : -1;
		if ( close == -1 || close > end )
			return "UTF-8";

		return Encodings.getJavaEncoding( text.substring( open + 1, close ) );
	}

	private static void flush( ByteArrayOutputStream copied, OutputStream out, long event ) throws IOException
	{
		byte[] bytes = copied.toByteArray();
		out.write( bytes );
		log( event, bytes, 0, bytes.length );
		// Reset so the same bytes are not written and logged again.
		copied.reset();
	}

	private static void log( long event, byte[] bytes, int offset, int length ) throws IOException
	{
		// -1L has every bit set, so it is tested first; a logger testing by mask would otherwise
		// take it for any event it logs.
		if ( event != -1L && Log.isLogging( event ) )
			Log.log( event, new String( bytes, offset, length, "ISO-8859-1" ) );
	}
}
