package electric.directory;

import java.util.Enumeration;

/**
 * A directory of named entries, such as a folder of the registry.
 */

public interface IDirectory
{
	/**
	 * @return the names of the entries, as Strings
	 * @throws DirectoryException if the directory cannot be read
	 */
	Enumeration keys() throws DirectoryException;
}
