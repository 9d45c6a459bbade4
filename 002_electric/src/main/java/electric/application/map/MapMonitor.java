package electric.application.map;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;

/**
@exclude
**/

public class MapMonitor implements IFileEventListener
{
private Application application; // application managing this map
private MonitoredRoot root;

public MapMonitor( Application application, String dir )
{
this.application = application;

// create a list of extension to match against
ExtensionFilter filter = new ExtensionFilter( new String[]{".map"} );    
// Picks up only files ending in .map under the given directory.
root = new MonitoredRoot( new File( dir ), true, false, filter );
    
// start tracking the files
root.addEventListener( this );
// One cycle runs even with hot deploy off, so the existing map files are reported once at startup.
root.cycle();

// Background monitoring starts only with hot deploy on; otherwise no further changes are seen.
if ( Application.isHotDeployOn() )
     root.start();
}

public void cycle()
{
if ( Application.isHotDeployOn() )
     root.cycle();
}

/**
 * called when a map file is added to application's map directory
 */
public void filesAdded( File files[] )
{
for ( int i=0; i<files.length; i++ )
{
	application.mapFileAdded( files[i] );
}
}
    
/**
 * called when a map file is removed from application's own map directory
 */
public void filesRemoved( File files[] )
{
for ( int i=0; i<files.length; i++ )
{
	application.mapFileRemoved( files[i] );
}
}

/**
 * called when a map file is modified
 */
public void filesModified( File files[] )
{
for ( int i=0; i<files.length; i++ )
{
	application.mapFileModified( files[i] );	
}
}

public void stop()
{
// Listeners go first so no event reaches the application while the root is stopping.
root.removeAllListeners();
root.stop();    
}
}
