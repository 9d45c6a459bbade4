/*
 * Runs one application directory in its own class loader and restarts it when its classes change.
 * The constructor sets up a ClassPathMonitor on WEB-INF/classes and WEB-INF/lib and registers this
 * object as its listener. startApp creates an Application through a new TrackingClassLoader, then
 * calls its start method. The monitor's callbacks then start, stop or reload that instance,
 * keeping application and classLoader in step.
 */
package electric.application;

import electric.application.classpath.ClassPathMonitor;
import electric.application.classpath.ElectricClassFilter;
import electric.application.classpath.IClassPathEventListener;
import electric.util.classloader.IClassFilter;
import electric.util.classloader.TrackingClassLoader;

import java.io.File;
import java.io.IOException;

public class AppMonitor implements IClassPathEventListener
{
    private ClassPathMonitor classPathMonitor;
    private TrackingClassLoader classLoader;
    private String appPath;
    private Object application;
    private boolean isStarted = false;

    AppMonitor( File app ) throws IOException
    {
        // The path is canonical and ends with a separator so plain concatenation works; for
        // example "/apps/demo" becomes "/apps/demo/" and then "/apps/demo/WEB-INF/classes".
        appPath = app.getCanonicalPath();
        if ( !appPath.endsWith( File.separator ) )
        {
            appPath += File.separator;
        }

        String classesPath = appPath + "WEB-INF" + File.separator + "classes";
        String libPath = appPath + "WEB-INF" + File.separator + "lib";

        classPathMonitor = new ClassPathMonitor( this );

        classPathMonitor.addToClassPath( classesPath );
        classPathMonitor.addToIgnoreList( classesPath );
        classPathMonitor.monitorPath( classesPath, true, new String[]{  "" } );
        // Only files in lib with these archive suffixes are watched.
        classPathMonitor.monitorPath( libPath, true, new String[]{  ".jar", ".zip", ".war", ".ear" } );
    }

    private void createApp() throws Exception
    {
        // Set before loading, so later classesAdded calls retry startApp even if this creation
        // throws.
        isStarted = true;

        Class applicationClass;

        IClassFilter [] filters = new IClassFilter[] { new ElectricClassFilter() };


        //customize the classloader we are going to be using
        classLoader = new TrackingClassLoader( classPathMonitor, filters );

        // the application is created reflectively so that it is loaded through the tracking classloader
        applicationClass = classLoader.loadClass( "electric.application.Application" );
        application = applicationClass.getConstructor( new Class[] { String.class } ).newInstance( new Object[] { appPath } );
        // Passing false makes the Application start its own servers and JSP monitor in start.
        applicationClass.getDeclaredMethod("setHosted", new Class[] { boolean.class } ).invoke( application, new Object[] { Boolean.FALSE } );
    }

    public void startApp() throws Exception
    {
        // application is null both before the first start and after stopApp, so each restart
        // builds a fresh class loader.
        if ( application == null )
        {
            createApp();
        }

        application.getClass().getMethod( "start", new Class[] {} ).invoke( application, new Object[] {} );
    }

    public void stopApp() throws Exception
    {
       application.getClass().getMethod( "stop", new Class[] {} ).invoke( application, new Object[] {} );
       // Clearing the reference makes the next startApp rebuild the application from the current
       // class files.
       application = null;
    }

    private void reloadApp() throws Exception
    {
        stopApp();
        startApp();
    }

    public String getApplicationPath()
    {
        return appPath;
    }

    public void classesAdded( File [] files )
    {
        if ( application == null )
        {
            // Added classes are ignored until startApp has been called once.
            if( isStarted ) {
                try
                {
                    startApp();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void classesRemoved( File [] files )
    {
        // Stops only when the removed files were used by the current loader; before the first
        // start there is no loader.
        if ( classLoader != null && classLoader.usesFiles( files ) )
        {
            try
            {
                stopApp();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    public void classedModified( File [] files )
    {
        try
        {
            // A stop followed by a start loads the modified classes through a new loader.
            reloadApp();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
