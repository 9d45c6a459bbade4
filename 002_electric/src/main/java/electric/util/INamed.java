package electric.util;

/**
 * An object with a name.
 */

public interface INamed
{
	/**
	 * Returns the name of this object.
	 */
	String getName();
}
