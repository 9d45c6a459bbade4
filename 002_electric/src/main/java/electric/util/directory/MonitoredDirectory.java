package electric.util.directory;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A folder watched by a MonitoredRoot. It remembers the size and time of each file the filter
 * accepts and, when recursive, a MonitoredDirectory for each subfolder that has not been removed
 * from monitoring.
 */
public class MonitoredDirectory
{
	private File directory;
	private boolean recursive;
	private ExtensionFilter filter;
	/**
	 * Maps each file name to its "lastModified/length" stamp from the last scan.
	 */
	private Hashtable files = new Hashtable();
	private Hashtable subDirectories = new Hashtable();
	/**
	 * Names are only ever added here, so a removed subfolder stays excluded for good.
	 */
	private Vector removedNames = new Vector();

	public MonitoredDirectory( File directory, boolean recursive, ExtensionFilter filter )
	{
		this.directory = directory;
		this.recursive = recursive;
		this.filter = filter;
	}

	/**
	 * Stops watching the subfolder of this name, now and in later cycles. Its files are
	 * forgotten without events.
	 */
	public synchronized void removeSubDirectory( String name )
	{
		removedNames.addElement( name );
		subDirectories.remove( name );
	}

	/**
	 * Compares the folder with what was seen last time and adds the changed files to the three
	 * vectors. A folder that is gone has all its known files removed.
	 */
	synchronized void scan( Vector added, Vector removed, Vector modified )
	{
		File[] list = directory.listFiles();
		// A folder that is gone or cannot be listed counts as empty, so all its known files are
		// reported removed.
		if ( list == null )
			list = new File[ 0 ];

		Hashtable seenFiles = new Hashtable();
		Hashtable seenDirectories = new Hashtable();
		for ( int i = 0; i < list.length; i++ )
		{
			File file = list[ i ];
			String name = file.getName();
			if ( file.isDirectory() )
			{
				// Removed subfolders are skipped entirely: their files are neither added nor
				// reported removed.
				if ( !recursive || removedNames.contains( name ) )
					continue;

				MonitoredDirectory subDirectory = (MonitoredDirectory) subDirectories.get( name );
				// A new subfolder starts with no known files, so all its files are reported added.
				if ( subDirectory == null )
					subDirectory = new MonitoredDirectory( file, true, filter );

				subDirectory.scan( added, removed, modified );
				seenDirectories.put( name, subDirectory );
			}
			else if ( filter == null || filter.accept( file ) )
			{
				// Time and size are kept in one string, so a change in either counts as modified.
				String stamp = file.lastModified() + "/" + file.length();
				String known = (String) files.get( name );
				if ( known == null )
					added.addElement( file );
				else if ( !known.equals( stamp ) )
					modified.addElement( file );

				seenFiles.put( name, stamp );
			}
		}

		for ( Enumeration names = files.keys(); names.hasMoreElements(); )
		{
			String name = (String) names.nextElement();
			if ( !seenFiles.containsKey( name ) )
				removed.addElement( new File( directory, name ) );
		}

		for ( Enumeration names = subDirectories.keys(); names.hasMoreElements(); )
		{
			String name = (String) names.nextElement();
			// A subfolder no longer listed reports all of its files removed, recursively.
			if ( !seenDirectories.containsKey( name ) )
				((MonitoredDirectory) subDirectories.get( name )).removeAll( removed );
		}

		// Replaced whole, so unseen entries are forgotten and a file that comes back is reported
		// added again.
		files = seenFiles;
		subDirectories = seenDirectories;
	}

	/**
	 * Reports every known file below this folder as removed.
	 */
	private synchronized void removeAll( Vector removed )
	{
		for ( Enumeration names = files.keys(); names.hasMoreElements(); )
			removed.addElement( new File( directory, (String) names.nextElement() ) );

		for ( Enumeration directories = subDirectories.elements(); directories.hasMoreElements(); )
			((MonitoredDirectory) directories.nextElement()).removeAll( removed );
	}
}
