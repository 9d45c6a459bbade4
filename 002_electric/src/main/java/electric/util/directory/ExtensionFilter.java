package electric.util.directory;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names end in one of the given extensions, ignoring case. The empty
 * extension accepts every file.
 */
public class ExtensionFilter implements FileFilter
{
	private String[] extensions;

	public ExtensionFilter( String[] extensions )
	{
		this.extensions = extensions;
	}

	public boolean accept( File file )
	{
		String name = file.getName();
		// Compares the end of the name, ignoring case. An extension longer than the name gives a
		// negative offset, which never matches.
		for ( int i = 0; i < extensions.length; i++ )
			if ( name.regionMatches( true, name.length() - extensions[ i ].length(), extensions[ i ], 0, extensions[ i ].length() ) )
				return true;

		return false;
	}
}
