package electric.util;

/**
 * An object that can give itself an identifier by which others refer to it.
 */

public interface IIDGenerator
{
	/**
	 * Returns the identifier as a URI, making one first if needed.
	 */
	String generateId();
}
