package electric.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Lex reads characters from a string or a Reader and hands them out as single characters,
 * tokens, whitespace or runs of text up to a pattern. It keeps its own look-ahead buffer so
 * that callers may peek, mark and reset, and it counts lines as characters are consumed.
 *
 * <p>A token is a delimiter character on its own, or a run of characters up to whitespace, a
 * delimiter or the end of input. The options are bits; those given to the constructor apply to
 * readToken, readChar, readToDelimiter and eof, the others to one readToPattern or
 * readToDelimiter call:
 * 1 skip whitespace first, 2 consume the pattern, 4 keep the pattern in the result,
 * 8 end of input is allowed, 16 a quoted string is read whole, 32 the quotes of such a string
 * are dropped, 64 character and entity references are decoded.
 */

public final class Lex
{
	static final int SKIP_WHITESPACE = 1;
	static final int CONSUME = 2;
	static final int INCLUDE = 4;
	static final int EOF_ALLOWED = 8;
	static final int QUOTES = 16;
	static final int STRIP_QUOTES = 32;
	static final int ENTITIES = 64;

	/**
	 * readReference looks at most this many characters ahead for the ';'. A longer reference stays
	 * undecoded, and its '&' is kept.
	 */
	private static final int MAX_REFERENCE = 12;

	private Reader reader;
	private String delimiters;
	private int options;
	/**
	 * fill doubles the buffer when it is full and nothing before the mark or position can be
	 * dropped.
	 */
	private char[] buffer = new char[ 1024 ];
	private int position;
	private int count;
	private boolean end;
	private int lineNumber = 1;
	/**
	 * -1 means no mark. reset needs a mark and then clears it, so each mark allows one reset.
	 */
	private int markPosition = -1;
	private int markLine;

	// ********** CONSTRUCTION **********

	/**
	 * creates a Lex over the given string, with no delimiters and no options
	 */
	public Lex( String string )
	{
		this( new StringReader( string ), "", 0 );
	}

	/**
	 * creates a Lex over the given string, with the given delimiters and options
	 */
	public Lex( String string, String delimiters, int options )
	{
		this( new StringReader( string ), delimiters, options );
	}

	/**
	 * creates a Lex over the given reader, with the given delimiters and options
	 */
	public Lex( Reader reader, String delimiters, int options )
	{
		this.reader = reader;
		this.delimiters = delimiters;
		this.options = options;
	}

	// ********** LOOK AHEAD **********

	/**
	 * returns the next character without consuming it, or -1 at the end of input
	 */
	public int peek()
		throws IOException
	{
		return fill( 1 ) ? buffer[ position ] : -1;
	}

	/**
	 * fills the array with the next characters without consuming them; -1 marks the end of input
	 */
	public void peek( int[] chars )
		throws IOException
	{
		// fill may stop short at the end of input, so the loop below pads the rest with -1.
		fill( chars.length );

		for ( int i = 0; i < chars.length; i++ )
			chars[ i ] = (position + i < count) ? buffer[ position + i ] : -1;
	}

	/**
	 * returns true if the next characters are the given string; nothing is consumed
	 */
	public boolean peekString( String string )
		throws IOException
	{
		// If fewer characters remain than the string has, it cannot match.
		if ( !fill( string.length() ) )
			return false;

		for ( int i = 0; i < string.length(); i++ )
			if ( buffer[ position + i ] != string.charAt( i ) )
				return false;

		return true;
	}

	/**
	 * returns the next (at most) length characters without consuming them
	 */
	public String peekString( int length )
		throws IOException
	{
		fill( length );
		// Math.min cuts the result at the end of input, so it can be shorter than length.
		return new String( buffer, position, Math.min( length, count - position ) );
	}

	/**
	 * returns true if only end of input (after whitespace, if whitespace is skipped) is left
	 */
	public boolean eof()
		throws IOException
	{
		if ( (options & SKIP_WHITESPACE) != 0 )
			skipWhitespace();

		return peek() == -1;
	}

	/**
	 * remembers the current position and line so that reset can return to them
	 */
	public void mark( int readAheadLimit )
	{
		// fill keeps every character from markPosition on, so reset can go back however far the
		// look ahead went.
		markPosition = position;
		markLine = lineNumber;
	}

	/**
	 * goes back to the position and line of the last mark
	 */
	public void reset()
		throws IOException
	{
		if ( markPosition < 0 )
			throw new IOException( "reset without mark" );

		position = markPosition;
		// read counted newlines during the look ahead, so the line count goes back with the
		// position.
		lineNumber = markLine;
		// The mark is cleared, so a second reset without a new mark throws.
		markPosition = -1;
	}

	// ********** CHARACTERS **********

	/**
	 * reads the next character, or returns -1 at the end of input
	 */
	public int read()
		throws IOException
	{
		if ( !fill( 1 ) )
			return -1;

		// Lines are counted on '\n' only: "\r\n" counts once and a lone '\r' is not counted.
		char c = buffer[ position++ ];

		if ( c == '\n' )
			lineNumber++;

		return c;
	}

	/**
	 * reads the next character during a look ahead that is ended by reset
	 */
	public int peekRead()
		throws IOException
	{
		return read();
	}

	/**
	 * skips the given number of characters
	 */
	public void skip( int length )
		throws IOException
	{
		for ( int i = 0; i < length; i++ )
			read();
	}

	/**
	 * reads the given character, throwing an IOException if another one comes
	 */
	public void readChar( char expected )
		throws IOException
	{
		if ( (options & SKIP_WHITESPACE) != 0 )
			skipWhitespace();

		// The line is taken before the read, so the message names the line where the character was
		// expected.
		int line = lineNumber;
		int c = read();

		if ( c != expected )
			throw new IOException( "expected '" + expected + "' but found " + describe( c ) + " on line " + line );
	}

	/**
	 * skips any whitespace
	 */
	public void skipWhitespace()
		throws IOException
	{
		while ( isWhitespace( peek() ) )
			read();
	}

	/**
	 * reads any whitespace and returns it, or null if there was none
	 */
	public StringBuffer readWhitespace()
		throws IOException
	{
		StringBuffer whitespace = null;

		while ( isWhitespace( peek() ) )
		{
			if ( whitespace == null )
				whitespace = new StringBuffer();

			whitespace.append( (char) read() );
		}

		return whitespace;
	}

	// ********** TOKENS **********

	/**
	 * reads the next token
	 */
	public String readToken()
		throws IOException
	{
		return readToDelimiter( delimiters, options );
	}

	/**
	 * reads the next token, throwing an IOException if it is not the expected one
	 */
	public String readToken( String expected )
		throws IOException
	{
		// The line is taken before readToken, which may skip whitespace across lines.
		int line = lineNumber;
		String token = readToken();

		if ( !expected.equals( token ) )
			throw new IOException( "expected " + expected + " but found " + token + " on line " + line );

		return token;
	}

	/**
	 * reads the next token, using the given delimiters instead of this lexer's own
	 */
	public String readToDelimiter( String delimiters )
		throws IOException
	{
		return readToDelimiter( delimiters, options );
	}

	/**
	 * reads the next token, using the given delimiters and options
	 */
	public String readToDelimiter( String delimiters, int options )
		throws IOException
	{
		if ( (options & SKIP_WHITESPACE) != 0 )
			skipWhitespace();

		int c = peek();

		// An empty string is returned only with EOF_ALLOWED. Without it the end of input throws.
		if ( c == -1 )
		{
			if ( (options & EOF_ALLOWED) != 0 )
				return "";

			throw new IOException( "unexpected end of input on line " + lineNumber );
		}

		// A delimiter is a token by itself even next to other text: "a,b" with delimiters ","
		// gives "a", ",", "b".
		if ( delimiters.indexOf( c ) != -1 )
			return String.valueOf( (char) read() );

		// Delimiters are checked first, so a quote that is also a delimiter is returned as a
		// single token.
		if ( (options & QUOTES) != 0 && (c == '"' || c == '\'') )
			return readQuoted( options );

		StringBuffer token = new StringBuffer();

		// Stops before whitespace or a delimiter and leaves it unread for the next call.
		while ( c != -1 && !isWhitespace( c ) && delimiters.indexOf( c ) == -1 )
		{
			token.append( (char) read() );
			c = peek();
		}

		return token.toString();
	}

	/**
	 * reads the text up to the given pattern. the options say whether the pattern is consumed
	 * and kept, whether end of input may end the text, and how quotes and references are read.
	 */
	public String readToPattern( String pattern, int options )
		throws IOException
	{
		if ( (options & SKIP_WHITESPACE) != 0 )
			skipWhitespace();

		int line = lineNumber;
		// The pattern must not be empty, since charAt( 0 ) throws on "".
		char first = pattern.charAt( 0 );
		StringBuffer text = new StringBuffer();

		while ( true )
		{
			int c = peek();

			// Comparing the first character before peekString avoids a longer comparison at every
			// character.
			if ( c == first && peekString( pattern ) )
			{
				// Without CONSUME the pattern stays as the next input.
				if ( (options & CONSUME) != 0 )
					skip( pattern.length() );

				if ( (options & INCLUDE) != 0 )
					text.append( pattern );

				return text.toString();
			}

			if ( c == -1 )
			{
				if ( (options & EOF_ALLOWED) != 0 )
					return text.toString();

				throw new IOException( "expected " + pattern + " before end of input, from line " + line );
			}

			// The character was only peeked. read consumes it and counts a newline.
			read();

			// Inside quotes the pattern is not searched and references are not decoded: "a'>'b>"
			// read to ">" gives "a'>'b". An unclosed quote throws, because the inner call has no
			// EOF_ALLOWED.
			if ( c == '&' && (options & ENTITIES) != 0 )
				readReference( text );
			else if ( (c == '"' || c == '\'') && (options & QUOTES) != 0 )
				text.append( (char) c ).append( readToPattern( String.valueOf( (char) c ), CONSUME | INCLUDE ) );
			else
				text.append( (char) c );
		}
	}

	/**
	 * returns the current line number, starting at 1
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}

	// ********** HELPERS **********

	/**
	 * reads a quoted string, the quote being next
	 */
	private String readQuoted( int options )
		throws IOException
	{
		int line = lineNumber;
		// Only the same quote closes the string, so "it's" inside double quotes is plain text.
		char quote = (char) read();
		StringBuffer string = new StringBuffer();

		if ( (options & STRIP_QUOTES) == 0 )
			string.append( quote );

		while ( true )
		{
			int c = read();

			// There is no escape: the first matching quote ends the string.
			if ( c == -1 )
				throw new IOException( "missing closing " + quote + " for the string from line " + line );

			if ( c == quote )
				break;

			string.append( (char) c );
		}

		if ( (options & STRIP_QUOTES) == 0 )
			string.append( quote );

		return string.toString();
	}

	/**
	 * decodes the reference after a '&' that was just read; a '&' that starts no known
	 * reference is kept as it is
	 */
	private void readReference( StringBuffer text )
		throws IOException
	{
		// position is just after the '&'. Near the end of input fewer than MAX_REFERENCE
		// characters may be buffered.
		fill( MAX_REFERENCE );
		int stop = position;

		// For "&amp;" stop lands on the ';' three characters on, and the name is "amp".
		while ( stop < count && stop - position < MAX_REFERENCE && buffer[ stop ] != ';' )
			stop++;

		String value = null;

		if ( stop < count && buffer[ stop ] == ';' )
			value = decode( new String( buffer, position, stop - position ) );

		// For an unknown name only the '&' is added, and position is not moved, so the name is
		// then read as ordinary text.
		if ( value == null )
		{
			text.append( '&' );
		}
		else
		{
			text.append( value );
			position = stop + 1;
		}
	}

	/**
	 * returns the text of the named entity or character reference, or null if it is unknown
	 */
	private static String decode( String name )
	{
		if ( name.equals( "lt" ) )
			return "<";
		else if ( name.equals( "gt" ) )
			return ">";
		else if ( name.equals( "amp" ) )
			return "&";
		else if ( name.equals( "quot" ) )
			return "\"";
		else if ( name.equals( "apos" ) )
			return "'";
		else if ( !name.startsWith( "#" ) )
			return null;

		try
		{
			int code;

			// "#x41" is read as hex 41, which is 65, and "#65" as decimal; both give "A". Only a
			// lower case 'x' marks hex.
			if ( name.startsWith( "#x" ) )
				code = Integer.parseInt( name.substring( 2 ), 16 );
			else
				code = Integer.parseInt( name.substring( 1 ) );

			// toChars throws IllegalArgumentException for a value that is not a code point.
			// NumberFormatException is a subclass, so one catch covers both. Code points above
			// 0xFFFF give two chars.
			return new String( Character.toChars( code ) );
		}
		catch ( IllegalArgumentException exception )
		{
			return null;
		}
	}

	/**
	 * makes sure at least length characters are buffered, unless the input ends first;
	 * returns true if they are
	 */
	private boolean fill( int length )
		throws IOException
	{
		// Loops because a single reader.read may return fewer characters than were asked for.
		while ( count - position < length && !end )
		{
			if ( count == buffer.length )
			{
				// Characters from the mark on are kept, so reset can still return to it.
				int start = (markPosition < 0) ? position : markPosition;

				// If the kept characters do not start at 0, they slide down to make room;
				// otherwise all of them are needed and the buffer doubles.
				if ( start > 0 )
				{
					System.arraycopy( buffer, start, buffer, 0, count - start );
					count -= start;
					position -= start;

					if ( markPosition >= 0 )
						markPosition -= start;
				}
				else
				{
					char[] larger = new char[ buffer.length * 2 ];
					System.arraycopy( buffer, 0, larger, 0, count );
					buffer = larger;
				}
			}

			int read = reader.read( buffer, count, buffer.length - count );

			if ( read < 0 )
				end = true;
			else
				count += read;
		}

		return count - position >= length;
	}

	private static boolean isWhitespace( int c )
	{
		// Only these four count as whitespace here. Form feed and other Unicode spaces are token
		// text.
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	private static String describe( int c )
	{
		return (c == -1) ? "end of input" : "'" + (char) c + "'";
	}
}
