package electric.util.io;

import java.io.StringReader;

/**
 * A reader of the characters of a string.
 */

public class FastReader extends StringReader
{
	/**
	 * Adds nothing to StringReader; mark, reset and skip behave as there.
	 */
	public FastReader( String string )
	{
		super( string );
	}
}
