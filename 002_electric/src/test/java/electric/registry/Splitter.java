/*
 * Implements ISplitter by writing the text's length into length, appending "!" to tail's value and
 * returning 2; "abcd" with tail "x" gives 4 and "x!".
 */
package electric.registry;

import electric.holder.StringInOut;
import electric.holder.intOut;

public class Splitter implements ISplitter
{
	public int split( String text, intOut length, StringInOut tail )
	{
		length.value = text.length();
		tail.value = tail.value + "!";
		return 2;
	}
}
