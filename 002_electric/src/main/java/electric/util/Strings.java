package electric.util;

import java.nio.charset.Charset;

/**
 * String helpers shared by the platform: cutting at a separator, joining url paths,
 * reading options, and converting between class names, schema names and file names.
 */

public final class Strings
{
	/**
	 * '%' is escaped too, so fromFilename can tell an escape from a literal '%'.
	 */
	private static final String FILENAME_ESCAPES = "%:*?\"<>|/\\";
	/**
	 * asJavaName compares against these exactly, including the literals true, false and null.
	 */
	private static final String[] KEYWORDS =
		{
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
		"float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
		"native", "new", "null", "package", "private", "protected", "public", "return", "short", "static",
		"strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try",
		"void", "volatile", "while"
		};

	// ********** CUTTING AND JOINING **********

	/**
	 * returns the text before the last occurrence of the character, or the whole string
	 * if the character does not occur
	 */
	public static String head( String string, char c )
	{
		int index = string.lastIndexOf( c );
		return (index == -1) ? string : string.substring( 0, index );
	}

	/**
	 * returns the text after the last occurrence of the character, or the whole string
	 * if the character does not occur
	 */
	public static String tail( String string, char c )
	{
		// With no occurrence lastIndexOf gives -1, and -1 + 1 = 0 keeps the whole string.
		return string.substring( string.lastIndexOf( c ) + 1 );
	}

	/**
	 * joins the two paths with exactly one '/'; a null or empty second path gives the first
	 */
	public static String splice( String base, String path )
	{
		if ( path == null || path.length() == 0 )
			return base;

		boolean slash1 = base.endsWith( "/" );
		boolean slash2 = path.startsWith( "/" );

		// "a/" with "/b" gives "a/b", and "a" with "b" also gives "a/b".
		if ( slash1 && slash2 )
			return base + path.substring( 1 );
		else if ( slash1 || slash2 )
			return base + path;
		else
			return base + "/" + path;
	}

	/**
	 * returns the part of the path before its last '/', against which relative paths are spliced
	 */
	public static String getEndpoint( String path )
	{
		return head( path, '/' );
	}

	/**
	 * returns the string with every occurrence of from replaced by to
	 */
	public static String replace( String string, String from, String to )
	{
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int index;

		// from must not be empty, or start would not advance. Inserted text is not searched again:
		// replacing "aa" by "b" in "aaa" gives "ba".
		while ( (index = string.indexOf( from, start )) != -1 )
		{
			buffer.append( string.substring( start, index ) ).append( to );
			start = index + from.length();
		}

		return buffer.append( string.substring( start ) ).toString();
	}

	/**
	 * replaces the value of every entry of the first { name, value } array whose name
	 * also appears in the second by the value given there
	 */
	public static void substitute( String[][] entries, String[][] substitutes )
	{
		// Every match assigns, so if a name appears twice in substitutes, the later value wins.
		for ( int i = 0; i < entries.length; i++ )
			for ( int j = 0; j < substitutes.length; j++ )
				if ( entries[ i ][ 0 ].equals( substitutes[ j ][ 0 ] ) )
					entries[ i ][ 1 ] = substitutes[ j ][ 1 ];
	}

	// ********** VALUES **********

	/**
	 * returns true for "true" or "yes" and false for any other text; null gives the default
	 */
	public static boolean getBoolean( String string, boolean defaultValue )
	{
		if ( string == null )
			return defaultValue;

		// Trimmed, so " yes " counts. Any other text, "1" included, gives false rather than the
		// default.
		string = string.trim();
		return string.equalsIgnoreCase( "true" ) || string.equalsIgnoreCase( "yes" );
	}

	/**
	 * returns args[ i ], the value of the command line option; it is an error if it is missing
	 */
	public static String getString( String option, String[] args, int i )
	{
		// i is the index after the option's own argument. Running past the end means the value was
		// left off.
		if ( i >= args.length )
			throw new IllegalArgumentException( "option -" + option + " needs a value" );

		return args[ i ];
	}

	/**
	 * returns the text of an XML document in bytes. a byte order mark or the encoding named
	 * in the XML declaration decides the charset; UTF-8 is the default.
	 */
	public static String toString( byte[] bytes )
	{
		int length = bytes.length;

		// FE FF or FF FE is a UTF-16 byte order mark. The UTF-16 decoder reads the byte order from
		// it and drops it.
		if ( length >= 2 && ((bytes[ 0 ] == (byte) 0xFE && bytes[ 1 ] == (byte) 0xFF) || (bytes[ 0 ] == (byte) 0xFF && bytes[ 1 ] == (byte) 0xFE)) )
			return new String( bytes, Charset.forName( "UTF-16" ) );

		// The UTF-8 decoder would keep the mark as U+FEFF, so its three bytes are skipped here.
		if ( length >= 3 && bytes[ 0 ] == (byte) 0xEF && bytes[ 1 ] == (byte) 0xBB && bytes[ 2 ] == (byte) 0xBF )
			return new String( bytes, 3, length - 3, Charset.forName( "UTF-8" ) );

		// ISO-8859-1 maps each byte to one char, so the ASCII declaration reads right whatever the
		// real charset. Only the first 200 bytes are searched.
		String start = new String( bytes, 0, Math.min( length, 200 ), Charset.forName( "ISO-8859-1" ) );
		String charset = "UTF-8";
		int end = start.indexOf( "?>" );

		if ( start.startsWith( "<?xml" ) && end != -1 )
		{
			int index = start.indexOf( "encoding", 0 );

			// index < end keeps the search to the declaration, not to later text that contains
			// "encoding".
			if ( index != -1 && index < end )
			{
				// 8 is the length of "encoding". The scan then passes over '=' and spaces to the
				// opening quote.
				int open = index + 8;

				while ( open < end && start.charAt( open ) != '"' && start.charAt( open ) != '\'' )
					open++;

				// The closing quote must be the same kind as the opening one.
				int close = (open < end) ? start.indexOf( start.charAt( open ), open + 1 ) : -1;

				// An unclosed or unsupported charset name leaves UTF-8.
				if ( close != -1 && close < end && Charset.isSupported( start.substring( open + 1, close ) ) )
					charset = start.substring( open + 1, close );
			}
		}

		return new String( bytes, Charset.forName( charset ) );
	}

	// ********** NAMES **********

	/**
	 * returns the package of the class name, or null if it has none
	 */
	public static String getJavaPackage( String className )
	{
		int index = className.lastIndexOf( '.' );
		// "Foo" gives null, not "".
		return (index == -1) ? null : className.substring( 0, index );
	}

	/**
	 * returns the class name without its package
	 */
	public static String getLocalJavaName( String className )
	{
		return tail( className, '.' );
	}

	/**
	 * returns the name made into a valid Java identifier: characters that may not appear are
	 * replaced by '_', and a leading digit or a keyword gets a leading '_'
	 */
	public static String asJavaName( String name )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < name.length(); i++ )
		{
			char c = name.charAt( i );
			// "my-name" becomes "my_name".
			buffer.append( Character.isJavaIdentifierPart( c ) ? c : '_' );
		}

		String javaName = buffer.toString();

		// "2x" becomes "_2x", and an empty name becomes "_".
		if ( javaName.length() == 0 || !Character.isJavaIdentifierStart( javaName.charAt( 0 ) ) )
			return "_" + javaName;

		// "class" becomes "_class". The match is case sensitive, so "Class" stays as it is.
		for ( int i = 0; i < KEYWORDS.length; i++ )
			if ( KEYWORDS[ i ].equals( javaName ) )
				return "_" + javaName;

		return javaName;
	}

	/**
	 * returns the extension of the file name without the '.', or "" if it has none
	 */
	public static String extension( String name )
	{
		int dot = name.lastIndexOf( '.' );

		// A dot before the last '/' belongs to a directory: "a.b/c" has no extension.
		if ( dot == -1 || dot < name.lastIndexOf( '/' ) )
			return "";

		return name.substring( dot + 1 );
	}

	/**
	 * returns the name with the characters that may not appear in a file name written as
	 * '%' and two hex digits; fromFilename undoes it
	 */
	public static String toFilename( String name )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < name.length(); i++ )
		{
			char c = name.charAt( i );

			// Control characters are escaped as well. Every escaped char is below 0x80, so two hex
			// digits suffice: ':' (0x3a) becomes "%3a".
			if ( c < ' ' || FILENAME_ESCAPES.indexOf( c ) != -1 )
				buffer.append( '%' ).append( Character.forDigit( c >> 4, 16 ) ).append( Character.forDigit( c & 15, 16 ) );
			else
				buffer.append( c );
		}

		return buffer.toString();
	}

	/**
	 * returns the name a file name made by toFilename stands for
	 */
	public static String fromFilename( String filename )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < filename.length(); i++ )
		{
			char c = filename.charAt( i );
			// i + 2 must be a valid index. A '%' without two hex digits after it is kept as it is.
			int high = (i + 2 < filename.length()) ? Character.digit( filename.charAt( i + 1 ), 16 ) : -1;
			int low = (high == -1) ? -1 : Character.digit( filename.charAt( i + 2 ), 16 );

			if ( c == '%' && low != -1 )
			{
				buffer.append( (char) (high * 16 + low) );
				i += 2;
			}
			else
			{
				buffer.append( c );
			}
		}

		return buffer.toString();
	}
}
