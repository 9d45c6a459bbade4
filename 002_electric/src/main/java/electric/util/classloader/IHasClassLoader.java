package electric.util.classloader;

/**
 * Implemented by objects whose classes come from a class loader of their own.
 */
public interface IHasClassLoader
{
	/**
	 * Returns the loader this object's classes were loaded from.
	 */
	ClassLoader getClassLoader();
}
