package electric.application.deployment;

import electric.application.Application;
import electric.application.classpath.AllClassesFilter;
import electric.application.classpath.ElectricClassFilter;
import electric.util.classloader.IClassFilter;
import electric.util.classloader.TrackingClassLoader;
import electric.util.log.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Owns the deployables of one application and the shared class loader they run under; hot-deploy
 * events flush that loader so units restart on fresh classes.
 */
public class DeployableManager
{
// log event type;
private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");

// for formatting logging messages
private static final DateFormat dateFormatter = DateFormat.getInstance();

// keep track of all the services we register so we can restart/reload them when needed
// table<service path, Service>
private Hashtable deployedObjects;

// override class loader used to load the objects this manager controls
// note: during a reload the loader is flushed out and recreated on next use
private ClassLoader classLoader;

// the application this service space is part of
private Application application;

public DeployableManager( Application application )
{
deployedObjects = new Hashtable();

this.application = application;
}

public IDeployable get( String path )
{
return (IDeployable)deployedObjects.get( path );
}

public synchronized void add( String path, IDeployable deployable )
{
deployedObjects.put( path, deployable );
// The loader must be set before start, since start publishes using it; the first add after a flush
// creates the loader.
deployable.setClassLoader( getClassLoader() );
deployable.start();
}

public synchronized void remove( String path )
{
// An unknown path removes nothing and stops nothing.
IDeployable deployable = (IDeployable)deployedObjects.remove( path );
if ( deployable != null )
	deployable.stop();
}

public synchronized void removeAll()
{
for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
{
	IDeployable deployable = (IDeployable)enumeration.nextElement();
	deployable.stop();
}
// Cleared only after every unit is stopped, so nothing is dropped while still running.
deployedObjects.clear();
}

/**
 * Synchronized like add and remove, so a unit removed meanwhile is not started again.
 */
public synchronized void restart( String path )
{
IDeployable deployable = (IDeployable)deployedObjects.get( path );
if ( deployable != null )
{
	deployable.stop();
	deployable.start();
}
}

public void startAll()
{
for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
{
	IDeployable deployable = (IDeployable)enumeration.nextElement();
	// state 2: running
	if ( deployable.getState() != 2 )
		deployable.start();
}
}

public void stopAll()
{
for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
{
	IDeployable deployable = (IDeployable)enumeration.nextElement();
	// state 2: running
	if ( deployable.getState() == 2 )
		deployable.stop();
}
}

/**
 * start all the deployment units that are in the given state.
 * @param state
 */
void startAllInState( int state )
{
for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
{
	IDeployable deployable = (IDeployable)enumeration.nextElement();
	// Called with 3 after classes are added, so units that failed earlier get another try.
	if ( deployable.getState() == state )
		deployable.start();
}
}

///////////////////////////////////////
//  hot deployment related logic below
///////////////////////////////////////


/**
 * this method is called when a new class was added to the application placed directory
 */

public void classesAdded( File files[] )
{
// if hot deployment is off ignore class modification events
if ( !Application.isHotDeployOn() )
	return;
    	
// when a file is added we want to start all the objects that are in the
// error state (3) since they could have failed because of class not found issues
startAllInState( 3 );    	
}

/**
 * this method is called when a class that was previously loaded is removed
 * from the application placed directory
 */

public void classesRemoved( File files[] )
{
// if hot deployment is off ignore class modification events
if ( !Application.isHotDeployOn() )
	return;
    	
// if this space was not used to load the removed files then ignore it
if ( classLoader instanceof TrackingClassLoader &&
     !((TrackingClassLoader)classLoader).usesFiles( files ) )
     {
     // Only a tracking loader can tell which files it used; any other loader, or none at all,
     // falls through and forces a reload.
     return;
     }
    	
// the space is part of the spaces that could have been involved in
// loading the changed/deleted classes so force a reload
// flush out classloaders
classLoader = null;

// restart all objects using new class loader
for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
{
	IDeployable deployable = (IDeployable)enumeration.nextElement();
	// Passing the changed files means units that used them stay stopped, because their classes are
	// gone.
	cycle( deployable, files );
}
}

/**
 * this method is called when a class that was previously loaded is modified
 * on disk
 */

public void classesModified( File files[] )
{
// if hot deployment is off ignore class modification events
if ( !Application.isHotDeployOn() )
	return;

String deployID = application.getApplicationName();
    	
// The file list is only logged when deployment logging is on, so lastModified is not read
// otherwise.
if ( Log.isLogging(DEPLOY_EVENT) )
{
	Log.log( DEPLOY_EVENT, deployID+": detected updated files. the following files has been modified" );
	for ( int i=0; i<files.length; i++ )
		Log.log( DEPLOY_EVENT, deployID+": \t"+files[i].getName()+" modified on "+dateFormatter.format(new Date(files[i].lastModified())) );
}
    	
// if this object was not used to load the changed/deleted class files then we ignore it
if ( classLoader instanceof TrackingClassLoader &&
     ((TrackingClassLoader)classLoader).usesFiles( files ) )
{
	// Unlike classesRemoved, a loader that is not tracking (or is null) is left alone here.
	if ( Log.isLogging(DEPLOY_EVENT) )
		Log.log( DEPLOY_EVENT, deployID+": flushing old and creating new class loader for the service space" );
	
	// the space is part of the spaces that could have been involved in
	// loading the changed/deleted classes so force a reload
	// flush out classloaders
	classLoader = null;
	
	// restart all objects using new class loader
	for ( Enumeration enumeration = deployedObjects.elements(); enumeration.hasMoreElements(); )
	{
		IDeployable deployable = (IDeployable)enumeration.nextElement();
		// Null files make cycle restart every unit on the new loader.
		cycle( deployable, null );
	}
}
}

private synchronized ClassLoader getClassLoader()
{
// Lazily rebuilt after a flush, so every unit cycled in the same pass shares one new loader.
if ( classLoader == null )
	classLoader = createClassLoader();
return classLoader;
}

/**
 * Hot deploy tracks only classes passing ElectricClassFilter; hosted apps reuse this class's own
 * loader; otherwise every class is tracked.
 */
private ClassLoader createClassLoader()
{
// if hot deployment is allowed then we need to track which files are
// used to load classes, else we just load everything from the jars and bin area
if ( Application.isHotDeployOn() )
         return new TrackingClassLoader( application.getClassPathSource(), getClass().getClassLoader(), new IClassFilter[]{new ElectricClassFilter()} );
else if ( application.isHosted() )
         return getClass().getClassLoader();
else return new TrackingClassLoader( application.getClassPathSource(), getClass().getClassLoader(), new IClassFilter[]{new AllClassesFilter()} );
}

private boolean usesFiles( IDeployable deployable, File[] files )
{
// false if deployable has no class loaders
ClassLoader loaders[] = deployable.getClassLoaders();
// A unit that has never started successfully has no loaders and counts as not using the files.
if ( loaders == null )
	return false;
else
{
	// the deployment unit is loaded with a class loader that is tracking its
	// class files and the file list includes one of them
	for ( int i=0; i<loaders.length; i++ )
	{
		if ( loaders[i] instanceof TrackingClassLoader &&
		     ((TrackingClassLoader)loaders[i]).usesFiles( files ) )
		{
			// One tracking loader that used any of the files is enough.
			return true;
		}
	}

	// nope
	return false;
}
}

/**
 * stop the deployment unit and then restart it only if the files that changed are not used
 * by the unit.
 */
private void cycle( IDeployable deployable, File[]files )
{
// stop the deployment unit
deployable.stop();

// set its class loader to the new class loader
deployable.setClassLoader( getClassLoader() );

// start it back up if:
//   -- the unit uses none of the changed files, or
//   -- files are null which means that we cycle no matter what
if ( (files != null && !usesFiles(deployable,files)) ||
	 files == null )
{
	// getClassLoader runs before start, so the unit publishes through the new loader.
	deployable.start();
}
}

}
