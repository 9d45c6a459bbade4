package electric.util;

/**
 * A Tokenizer splits a line, such as an HTTP request or status line, into tokens
 * separated by whitespace, and can return whatever is left of the line.
 */

public final class Tokenizer
{
	private String string;
	private int position;

	/**
	 * creates a Tokenizer over the given line
	 */
	public Tokenizer( String string )
	{
		this.string = string;
	}

	/**
	 * returns the next token, or null if only whitespace is left
	 */
	public String nextToken()
	{
		skipWhitespace();

		// After skipWhitespace, being at the end means only whitespace was left.
		if ( position == string.length() )
			return null;

		int start = position;

		// Character.isWhitespace counts more characters than Lex does, such as form feed.
		while ( position < string.length() && !Character.isWhitespace( string.charAt( position ) ) )
			position++;

		return string.substring( start, position );
	}

	/**
	 * skips any whitespace
	 */
	public void skipWhitespace()
	{
		while ( position < string.length() && Character.isWhitespace( string.charAt( position ) ) )
			position++;
	}

	/**
	 * returns the rest of the line without its trailing whitespace, such as the line end
	 */
	public String getRemainder()
	{
		int start = position;
		int end = string.length();

		// "OK \r\n" gives "OK". Leading whitespace stays unless skipWhitespace was called first.
		while ( end > start && Character.isWhitespace( string.charAt( end - 1 ) ) )
			end--;

		// The whole line is used up, so nextToken returns null afterwards.
		position = string.length();
		return string.substring( start, end );
	}
}
