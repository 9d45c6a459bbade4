package electric.util.io;

import electric.util.directory.ExtensionFilter;
import electric.util.log.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Listing, copying, deleting and saving files.
 */

public final class FileUtil
{
	private static final long FILE_EVENT = Log.getCode( "FILE" );

	/**
	 * Accepts directories only.
	 */
	public static final FileFilter DIRECTORIES_ONLY = new FileFilter()
	{
		public boolean accept( File file )
		{
			return file.isDirectory();
		}
	};

	/**
	 * Returns the files and directories in the directory; none if it cannot
	 * be read.
	 */
	public static File[] listFiles( File directory )
	{
		return listFiles( directory, false, null );
	}

	/**
	 * Returns the files and directories in the directory that the filter
	 * accepts (all when it is null), and with recurse those found in every
	 * subdirectory too, each directory before what it holds.
	 */
	public static File[] listFiles( File directory, boolean recurse, FileFilter filter )
	{
		Vector found = new Vector();
		addFiles( directory, recurse, filter, found );
		File[] files = new File[ found.size() ];
		found.copyInto( files );
		return files;
	}

	/**
	 * Deletes the files in the directory that the filter accepts, and with
	 * recurse those in its subdirectories too. Directories are kept.
	 */
	public static void delete( File directory, boolean recurse, ExtensionFilter filter )
	{
		// Listed without the filter, so every subdirectory is searched; the filter is applied only
		// to files.
		File[] files = listFiles( directory, recurse, null );
		for ( int i = 0; i < files.length; i++ )
			if ( files[ i ].isFile() && filter.accept( files[ i ] ) )
				files[ i ].delete();
	}

	/**
	 * Copies the files and subdirectories of the source directory into the
	 * destination directory, replacing files of the same name. Each copied
	 * file is logged under FILE.
	 */
	public static void copyFiles( File source, File destination ) throws IOException
	{
		// Made before listing, so the copies of subdirectories land inside it. A source that
		// cannot be read copies nothing.
		destination.mkdirs();
		File[] files = listFiles( source );
		for ( int i = 0; i < files.length; i++ )
		{
			File target = new File( destination, files[ i ].getName() );
			if ( files[ i ].isDirectory() )
			{
				// Recurses itself rather than using listFiles with recurse, so each target
				// directory exists before its files are copied.
				copyFiles( files[ i ], target );
			}
			else
			{
				if ( Log.isLogging( FILE_EVENT ) )
					Log.log( FILE_EVENT, "copying " + files[ i ] + " to " + target );

				Files.copy( files[ i ].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
			}
		}
	}

	/**
	 * Returns the file: URL of the file.
	 */
	public static URL getURL( File file ) throws MalformedURLException
	{
		return file.toURI().toURL();
	}

	public static boolean isDirectory( String path )
	{
		return new File( path ).isDirectory();
	}

	/**
	 * Writes the text in UTF-8 to the file name + extension in the directory,
	 * making the directory if needed. An empty or null directory means the
	 * current one.
	 */
	public static void saveFile( String directory, String name, String text, String extension ) throws IOException
	{
		File file;
		if ( directory == null || directory.length() == 0 )
		{
			file = new File( name + extension );
		}
		else
		{
			// If making the directory fails, FileOutputStream throws when the file is opened.
			new File( directory ).mkdirs();
			file = new File( directory, name + extension );
		}

		Writer writer = new OutputStreamWriter( new FileOutputStream( file ), "UTF-8" );
		try
		{
			writer.write( text );
		}
		finally
		{
			// Closed even when writing fails, so the file is not left open.
			writer.close();
		}
	}

	private static void addFiles( File directory, boolean recurse, FileFilter filter, Vector found )
	{
		// listFiles returns null when the directory cannot be read or is not a directory; that
		// adds nothing.
		File[] files = directory.listFiles();
		if ( files == null )
			return;

		for ( int i = 0; i < files.length; i++ )
		{
			if ( filter == null || filter.accept( files[ i ] ) )
				found.addElement( files[ i ] );

			// A directory the filter rejects is still searched, and an accepted one is added
			// before its contents.
			if ( recurse && files[ i ].isDirectory() )
				addFiles( files[ i ], recurse, filter, found );
		}
	}
}
