/*
 * Watches the directory that holds an ACLRealm's acl file, filtered to that file's name, and calls
 * the realm's sync whenever the file is added or modified. Removal is ignored, so the realm keeps
 * its last rules. A failed reread is logged under the SECURITY code instead of being thrown back
 * to the monitor.
 */
package electric.security.acl;

import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;
import electric.util.log.Log;

import java.io.File;

/**
 * Watches the acl xml file of an ACLRealm and has the realm read it again
 * when it changes.
 *
 * @see		electric.security.acl.ACLRealm
 *
 */

class ACLMonitor implements IFileEventListener
{
	private final static long SECURITY_EVENT = Log.getCode( "SECURITY" );

	private ACLRealm realm;
	private File file;

	ACLMonitor( ACLRealm realm, String filename )
	{
		this.realm = realm;
		// Made absolute so that getParentFile is not null when only a bare file name such as
		// "acl.xml" is given.
		this.file = new File( filename ).getAbsoluteFile();

		ExtensionFilter filter = new ExtensionFilter( new String[]{ file.getName() } );

		MonitoredRoot root = new MonitoredRoot( file.getParentFile(), false, true, filter );
		root.addEventListener( this );
		root.start();
	}

	public void filesAdded( File[] files )
	{
		sync( files );
	}

	public void filesRemoved( File[] files )
	{}

	public void filesModified( File[] files )
	{
		sync( files );
	}

	private void sync( File[] files )
	{
		for( int i=0; i<files.length; i++ )
			if( files[i].getName().equals( file.getName() ) )
			{
				try
				{
					realm.sync();
				}
				catch( Exception exception )
				{
					if( Log.isLogging( SECURITY_EVENT ) )
						Log.log( SECURITY_EVENT, "could not reread acl " + file + ": " + exception );
				}

				// One batch may list several files; the realm is synced at most once per batch, on
				// the first match.
				return;
			}
	}
}
