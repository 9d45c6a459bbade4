package electric.application.service;

import electric.application.Application;
import electric.application.deployment.IDeployable;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.Strings;
import electric.util.log.Log;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
@exclude
**/

public class Service implements IDeployable
{
private static final long ERROR_EVENT = Log.getCode( "ERROR" );
private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

// log event type
private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");

private static final Class publishArgs[] = { String.class, Object.class, Context.class };
private static final Class unpublishArgs[] = { String.class };

// the application this service is part of
private Application app;

private File serviceFile;
private String publishDir; // the path we use as the endpoint url
private ServiceDescriptor descriptor;
private ClassLoader classLoader;
private ClassLoader classLoaders[];
// state 2: running, 3: error, 4: stopped
private int state = 4;

public Service( File serviceFile, Application app ) throws ParseException, IOException
{
this.app = app;
this.serviceFile = serviceFile;
// Backslashes become slashes so the endpoint path is the same on every platform.
this.publishDir = getPublishPath( app, serviceFile.getAbsolutePath() ).replace('\\','/');
}

private void publish() throws Throwable
{
if ( !isEnabled() )
{
	if ( Log.isLogging(DEPLOY_EVENT) )
		Log.log( DEPLOY_EVENT, app.getApplicationName()+": web service disabled. publish path '"+publishDir+"'" );
	return;
}

if ( Log.isLogging(DEPLOY_EVENT) )
	Log.log( DEPLOY_EVENT, app.getApplicationName()+": publishing web service on path '"+publishDir+"'" );

// before publishing make sure the application is part of the service context
Context.application().setProperty( "application", app );

// Publishing under the loader set by the manager is why setClassLoader must come before start.
descriptor.setServiceEnvironment( classLoader );

Context context = descriptor.getContext();
Object service = descriptor.getObject();
Context.set(service,context);
Registry.publish( publishDir, service, context );

// Set here only when publishing; a disabled service returns earlier and stays in its prior state.
setState(2); // object is now up and publish
}

private void unpublish() throws Exception
{
// unpublish service
Object obj = Registry.get( publishDir );
// Nothing is unpublished if the registry has no object at the path, but state still becomes
// stopped.
if ( obj != null )
{
	if ( Log.isLogging(DEPLOY_EVENT) )
		Log.log( DEPLOY_EVENT, app.getApplicationName()+": unpublishing web service on path '"+publishDir+"'" );

	Context.remove(obj);
	Registry.unpublish( publishDir );
}

setState(4);
}

public int getState()
{
return state;
}

void setState( int state )
{
this.state = state;
}

private boolean isEnabled()
{
return descriptor.publish;
}

public static String getPublishPath( Application app, String serviceFilename )
{
// Removes the services directory prefix and trims at the first '.', e.g. ".../services/a/b.xml"
// yields "a/b" before filename conversion.
String path = serviceFilename.substring( (app.getWebInfPathRoot()+"services"+File.separator).length() );
return Strings.fromFilename(Strings.head(path,'.'));
}

/**
 * called by deployment manager
 */

public void setClassLoader( ClassLoader loader )
{
classLoader = loader;
}

public ClassLoader[] getClassLoaders()
{
return classLoaders;
}

/**
 * called by deployment manager. this method should never thrown any errors. all errors
 * should be logged and ignored 
 */

public void start()
{
// A running service is not reloaded; the caller must stop it first.
if ( getState() == 2 )
	return;

try
{
	// The descriptor is reread from disk on every start, so file edits take effect on restart.
	descriptor = new ServiceDescriptor( serviceFile );
	classLoaders = NO_CLASSLOADERS;
	Vector v = new Vector();
	// Loaders used during publish are collected through this thread property and kept for
	// usesFiles checks.
	Context.thread().setProperty("classloaders",v);

	publish();    		
	classLoaders = new ClassLoader[ v.size() ];
	v.copyInto( classLoaders );

	// A disabled service is not published and keeps its prior state.
	if ( isEnabled() )
		setState( 2 );
}
catch( Throwable ex )
{
	// Error state (3) lets classesAdded retry this service later.
	setState( 3 );
	
	String error = app.getApplicationName()+": unable to start service on path '"+publishDir+"' due to ";
	if ( Log.isLogging(Service.ERROR_EVENT) )
	    Log.log( Service.ERROR_EVENT, error+ex.toString() );

	if ( Log.isLogging(Service.EXCEPTION_EVENT) )
	    Log.log( Service.EXCEPTION_EVENT, error, ex );
}
finally
{
	// Always removed, even on failure, so a later publish on this thread does not collect into a
	// stale list.
	Context.thread().removeProperty( "classloaders" );
}
}

/**
 * called by deployment manager. this method should never thrown any errors. all errors
 * should be logged and ignored.
 */

public void stop()
{
try
{
	// Errors from unpublish are logged but not thrown, leaving the state unchanged.
	unpublish();
	setState( 4 );
}
catch ( Exception ex )
{
	String error = "unable to stop service on path '"+publishDir+"' due to ";
	if ( Log.isLogging(Service.ERROR_EVENT) )
	    Log.log( Service.ERROR_EVENT, error+ex );

	if ( Log.isLogging(Service.EXCEPTION_EVENT) )
	   Log.log( Service.EXCEPTION_EVENT, error, ex );
}
}
}
