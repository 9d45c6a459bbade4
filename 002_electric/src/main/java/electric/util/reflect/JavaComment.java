package electric.util.reflect;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A javadoc comment: its main text and its tags. A tag is looked up by its name, or for param,
 * throws and exception by its name and first word, as in get( "param name" ).
 */
public final class JavaComment
{
	private String text;
	private Hashtable tags = new Hashtable();

	/**
	 * Parses the body of a comment, the part between its opening and closing marks. A null body
	 * gives an empty comment.
	 */
	public JavaComment( String body )
	{
		if ( body == null )
			return;

		StringBuffer main = new StringBuffer();
		StringBuffer current = main;
		String key = null;

		StringTokenizer lines = new StringTokenizer( body, "\n" );
		while ( lines.hasMoreTokens() )
		{
			String line = lines.nextToken().trim();
			// Leading stars are stripped repeatedly, so "** text" and "* text" both give "text".
			while ( line.startsWith( "*" ) )
				line = line.substring( 1 );

			line = line.trim();
			if ( line.startsWith( "@" ) )
			{
				// The text gathered so far is closed off under the previous key; before the first
				// tag that key is null, so the main text is not stored as a tag.
				addTag( key, current );
				current = new StringBuffer();
				int space = indexOfSpace( line );
				key = line.substring( 1, space );
				line = line.substring( space ).trim();

				if ( key.equals( "param" ) || key.equals( "throws" ) || key.equals( "exception" ) )
				{
					space = indexOfSpace( line );
					// For example "@param name the name" gives key "param name" and text "the
					// name".
					key = key + " " + line.substring( 0, space );
					line = line.substring( space ).trim();
				}
			}

			// Lines are joined with newlines; blank lines add none.
			if ( current.length() > 0 && line.length() > 0 )
				current.append( '\n' );

			current.append( line );
		}

		addTag( key, current );
		text = main.toString().trim();
		if ( text.length() == 0 )
			text = null;
	}

	/**
	 * Returns the text before the first tag, or null if there is none.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Returns the text of a tag, such as "return" or "param name", or null if absent.
	 */
	public String get( String tag )
	{
		return (String) tags.get( tag );
	}

	public String toString()
	{
		return "JavaComment( " + text + ", " + tags + " )";
	}

	private void addTag( String key, StringBuffer value )
	{
		// Only the first tag of a key is kept; a repeated "@param x" is ignored.
		if ( key != null && !tags.containsKey( key ) )
			tags.put( key, value.toString().trim() );
	}

	private static int indexOfSpace( String line )
	{
		for ( int i = 0; i < line.length(); i++ )
			if ( Character.isWhitespace( line.charAt( i ) ) )
				return i;

		return line.length();
	}
}
