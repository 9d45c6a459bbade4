package electric.util.io;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered reader, so a parser can read one character at a time cheaply.
 */

public class FastBufferedReader extends BufferedReader
{
	/**
	 * Adds nothing to BufferedReader; the default buffer size applies.
	 */
	public FastBufferedReader( Reader reader )
	{
		super( reader );
	}
}
