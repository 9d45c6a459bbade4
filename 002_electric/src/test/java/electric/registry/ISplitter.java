package electric.registry;

import electric.holder.StringInOut;
import electric.holder.intOut;

/**
 * A service with output arguments in holders.
 */
public interface ISplitter
{
	/**
	 * sets length to the text's length and appends "!" to tail; returns the number of holders
	 */
	int split( String text, intOut length, StringInOut tail );
}
