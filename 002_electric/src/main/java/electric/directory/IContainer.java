package electric.directory;

/**
 * Something that holds objects and can tell where each of them is held.
 */

public interface IContainer
{
	/**
	 * @param object the object to look for
	 * @return the path of the object within this container, "" for the container's own
	 * object, or null if the object is not held here
	 * @throws DirectoryException if the container cannot be searched
	 */
	String getPath( Object object ) throws DirectoryException;
}
