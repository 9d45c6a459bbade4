package electric.application.classpath;

import electric.application.Application;
import electric.util.ArrayUtil;
import electric.util.classpath.IClassPathSource;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;
import java.util.Vector;

/**
 * Keeps the class path of an application and watches its folders. The folders added with
 * addToClassPath are entries themselves; each other file found in a monitored path (a jar or
 * zip in WEB-INF/lib) becomes an entry as long as it is there. Files under a path of the ignore
 * list are watched but never become entries. Changes are passed on to the listener; after the
 * first cycle the paths are polled only when hot deploy is on.
 */
public class ClassPathMonitor implements IClassPathSource, IFileEventListener
{
    private IClassPathEventListener listener;
    /**
     * Guarded by this monitor, since getClassPath and the file events run on different threads.
     */
    private Vector classPath = new Vector();
    private Vector ignoreList = new Vector();
    private MonitoredRoot roots[] = new MonitoredRoot[ 0 ];

    public ClassPathMonitor( IClassPathEventListener listener )
    {
        this.listener = listener;
    }

    public void addToClassPath( String path )
    {
        // Stored absolute so that filesRemoved, which compares absolute Files, can find the entry.
        classPath.addElement( new File( path ).getAbsoluteFile() );
    }

    public void addToIgnoreList( String path )
    {
        // The trailing separator limits the prefix to the folder's contents: "/a/lib" covers
        // "/a/lib/x.jar" but not "/a/library.jar".
        ignoreList.addElement( new File( path ).getAbsolutePath() + File.separator );
    }

    /**
        watches the files of the path whose names end with one of the extensions ("" for all)
    */
    public void monitorPath( String path, boolean recursive, String extensions[] )
    {
        MonitoredRoot root = new MonitoredRoot( new File( path ), recursive, false, new ExtensionFilter( extensions ) );
        roots = (MonitoredRoot[])ArrayUtil.addElement( roots, root );
        // Must precede the cycle below, or the files found there would never be reported.
        root.addEventListener( this );

        // the files there now join the class path
        root.cycle();

        if ( Application.isHotDeployOn() )
        {
            root.start();
        }
    }

    public void cycle()
    {
        // Without hot deploy, only the first cycle run by monitorPath ever happens.
        if ( !Application.isHotDeployOn() )
        {
            return;
        }

        for ( int i = 0; i < roots.length; i++ )
        {
            roots[i].cycle();
        }
    }

    public void stop()
    {
        for ( int i = 0; i < roots.length; i++ )
        {
            // Listeners are dropped first, so no event reaches this monitor while the root stops.
            roots[i].removeAllListeners();
            roots[i].stop();
        }
    }

    public synchronized File[] getClassPath()
    {
        File files[] = new File[ classPath.size() ];
        // Returns a copy: callers get a snapshot and cannot change the class path through it.
        classPath.copyInto( files );
        return files;
    }

    //------------------------- IFileEventListener implementation -------------------------//

    public void filesAdded( File [] files )
    {
        synchronized ( this )
        {
            for ( int i = 0; i < files.length; i++ )
            {
                // Ignored files stay off the class path but are still passed to the listener
                // below.
                if ( !isIgnored( files[i] ) )
                {
                    classPath.addElement( files[i].getAbsoluteFile() );
                }
            }
        }

        // Called outside the lock so the listener's work does not hold this monitor.
        listener.classesAdded( files );
    }

    public void filesRemoved( File [] files )
    {
        synchronized ( this )
        {
            for ( int i = 0; i < files.length; i++ )
            {
                // Removing a file that was never an entry, such as an ignored one, does nothing.
                classPath.removeElement( files[i].getAbsoluteFile() );
            }
        }

        listener.classesRemoved( files );
    }

    public void filesModified( File [] files )
    {
        // A modified file keeps its entry; only the listener is told.
        listener.classedModified( files );
    }

    private boolean isIgnored( File file )
    {
        String path = file.getAbsolutePath();
        for ( int i = 0; i < ignoreList.size(); i++ )
        {
            if ( path.startsWith( (String)ignoreList.elementAt( i ) ) )
            {
                return true;
            }
        }

        return false;
    }
}
