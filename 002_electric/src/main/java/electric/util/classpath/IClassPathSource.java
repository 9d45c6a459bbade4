package electric.util.classpath;

import java.io.File;

/**
 * Supplies a class path: the folders and archives that classes are read from.
 */
public interface IClassPathSource
{
	/**
	 * The folders and archives of the class path, in search order. It is asked on each lookup,
	 * so entries added later are seen.
	 */
	File[] getClassPath();
}
