package electric.util.classloader;

import electric.util.classpath.IClassPathSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A class loader over the class path of an IClassPathSource that remembers the files it read
 * classes from, so that a change to one of them can be matched to this loader. Classes the
 * filters accept are loaded from the class path ahead of the parent; all others are asked of
 * the parent first and come from the class path only when the parent lacks them.
 */
public class TrackingClassLoader extends ClassLoader
{
	private IClassPathSource source;
	private IClassFilter[] filters;
	/**
	 * The absolute paths of the class files and archives that classes were defined from, each
	 * mapped to its File. usesFiles reads it.
	 */
	private Hashtable usedFiles = new Hashtable();

	/**
	 * The parent is the loader of this class.
	 */
	public TrackingClassLoader( IClassPathSource source, IClassFilter[] filters )
	{
		this( source, TrackingClassLoader.class.getClassLoader(), filters );
	}

	public TrackingClassLoader( IClassPathSource source, ClassLoader parent, IClassFilter[] filters )
	{
		super( parent );
		this.source = source;
		this.filters = filters;
	}

	/**
	 * True if any of the files is a class file or archive this loader has read a class from.
	 */
	public boolean usesFiles( File[] files )
	{
		// Files are matched by absolute path, so a relative File matches when it resolves to a
		// recorded path.
		for ( int i = 0; i < files.length; i++ )
			if ( usedFiles.containsKey( files[ i ].getAbsolutePath() ) )
				return true;

		return false;
	}

	protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
	{
		// Reuses a class already loaded. defineClass rejects a second definition of the same name
		// with LinkageError.
		Class theClass = findLoadedClass( name );
		if ( theClass == null && isAccepted( name ) )
			theClass = findLocalClass( name );

		// Refused names, and accepted ones missing from the class path, take the usual
		// parent-first lookup. That lookup ends in findClass and so in the class path again.
		if ( theClass == null )
			theClass = super.loadClass( name, false );

		// super.loadClass is told not to resolve, so that both paths resolve here in one place.
		if ( resolve )
			resolveClass( theClass );

		return theClass;
	}

	protected Class findClass( String name ) throws ClassNotFoundException
	{
		Class theClass = findLocalClass( name );
		if ( theClass == null )
			throw new ClassNotFoundException( name );

		return theClass;
	}

	protected URL findResource( String name )
	{
		// The class path is asked again on each lookup, so entries added later are found.
		File[] entries = source.getClassPath();
		try
		{
			for ( int i = 0; i < entries.length; i++ )
			{
				if ( entries[ i ].isDirectory() )
				{
					File file = new File( entries[ i ], name );
					if ( file.isFile() )
						return file.toURI().toURL();
				}
				else if ( entries[ i ].isFile() && readEntry( entries[ i ], name ) != null )
				{
					// A URL inside the archive, in the form jar:file:/lib/a.jar!/x.xml.
					return new URL( "jar:" + entries[ i ].toURI() + "!/" + name );
				}
			}
		}
		catch ( IOException exception )
		{
		}

		// Also reached when an archive cannot be read. That ends the search at once with null, and
		// later entries are not tried.
		return null;
	}

	private boolean isAccepted( String name )
	{
		// java.* is always left to the parent, because the JVM refuses to define classes in the
		// java package.
		if ( name.startsWith( "java." ) )
			return false;

		for ( int i = 0; i < filters.length; i++ )
			if ( filters[ i ].accept( name ) )
				return true;

		return false;
	}

	/**
	 * Defines the class from the first class path entry that has it, and records that entry's
	 * file: the class file in a folder, or the archive. Returns null if no entry has it.
	 */
	private Class findLocalClass( String name ) throws ClassNotFoundException
	{
		// "a.b.C" is looked for as "a/b/C.class".
		String path = name.replace( '.', '/' ) + ".class";
		File[] entries = source.getClassPath();
		try
		{
			for ( int i = 0; i < entries.length; i++ )
			{
				File file = entries[ i ];
				byte[] bytes = null;
				if ( file.isDirectory() )
				{
					// The entry is replaced by the class file, so for a folder it is the class
					// file that gets recorded, not the folder.
					file = new File( file, path );
					if ( file.isFile() )
						bytes = Files.readAllBytes( file.toPath() );
				}
				else if ( file.isFile() )
				{
					bytes = readEntry( file, path );
				}

				if ( bytes != null )
				{
					Class theClass = defineClass( name, bytes, 0, bytes.length );
					// Recorded only after defineClass succeeds, so a class that fails to define
					// leaves no entry.
					usedFiles.put( file.getAbsolutePath(), file );
					return theClass;
				}
			}
		}
		catch ( IOException exception )
		{
			// An I/O failure in any entry ends the search without trying the later entries.
			throw new ClassNotFoundException( name + ": " + exception );
		}

		return null;
	}

	/**
	 * Reads an entry of a zip or jar archive, or returns null if it has none of that name.
	 */
	private static byte[] readEntry( File archive, String name ) throws IOException
	{
		// Both the entry stream and the archive are closed in finally blocks, so no archive stays
		// open between lookups.
		ZipFile zip = new ZipFile( archive );
		try
		{
			ZipEntry entry = zip.getEntry( name );
			if ( entry == null )
				return null;

			InputStream in = zip.getInputStream( entry );
			try
			{
				return in.readAllBytes();
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			zip.close();
		}
	}
}
