package electric.util.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes entries into jar files.
 */

public final class Jar
{
	/**
	 * Stores the text in UTF-8 as the named entry of the jar, making the jar
	 * if it does not exist and replacing an entry of the same name. The other
	 * entries are kept.
	 */
	public static void saveFile( String jarPath, String entryName, String text ) throws IOException
	{
		Map env = new HashMap();
		// Lets the zip file system create the jar when it does not exist yet.
		env.put( "create", "true" );
		// jar: URIs need an absolute file URI, hence getAbsoluteFile.
		URI uri = URI.create( "jar:" + new File( jarPath ).getAbsoluteFile().toURI() );
		FileSystem jar = FileSystems.newFileSystem( uri, env );
		try
		{
			Path entry = jar.getPath( entryName );
			if ( entry.getParent() != null )
				Files.createDirectories( entry.getParent() );

			Files.write( entry, text.getBytes( "UTF-8" ) );
		}
		finally
		{
			// Closing writes the changes into the jar file.
			jar.close();
		}
	}
}
