package electric.application;

import electric.glue.config.GLUEConfig;
import electric.util.io.FileUtil;

import java.io.File;

/**
    AppLauncher is a helper for launching applications. Each of the launch methods takes a
    path argument indicating the application to load. Each call will return an AppMonitor providing
    access to the created application instance.
    <p>
    In the case of a single application the path argument may either be an absolute path to or relative
    to an application directory. If the path is relative, this method will first try to resolve the path
    relative to the current working directory. If that fails, it will check for the presence of the directory
    as a subdirectory of the GLUEConfig.getApplicationHome() directory.
    <p>
    The following two calls will both work:
    <code><pre>
        AppMonitor monitor = AppLauncher.startApplication("/path/to/the/app");
        AppMonitor monitor = AppLauncher.startApplication("mypath");
    </pre></code>
    <p>
    For the second call to work the mypath directory must be a subdirectory of
    the GLUEConfig.getApplicationHome() directory.
    <p>
    The startAllApplications methods will attempt to find and start ALL applications contained
    in the given home directory.
*/
public class AppLauncher
{
    /**
        starts the application at the specified path. if the path cannot be resolved, then this
        method will look for the path in the GLUEConfig.getApplicationHome() directory.
    */
    static public AppMonitor startApplication( String path ) throws Exception
    {
        return startApplication( path, true );
    }

    /**
        starts the application at the specified path. if the path cannot be resolved, then this
        method will look for the path in the GLUEConfig.getApplicationHome() directory.
    */
    static public AppMonitor startApplication( String path, boolean start ) throws Exception
    {
        // A relative path is resolved against the working directory first. The application home is
        // tried only if nothing exists there, and the error reports the home-based path.
        File appPath = new File( path );
        if ( !appPath.exists() )
        {
            //try application home directory
            appPath = new File( GLUEConfig.getApplicationHome(), path );
            if ( !appPath.exists() )
            {
                throw new IllegalArgumentException( "unable to find application at " + appPath.getPath() );
            }
        }

        AppMonitor result = new AppMonitor( appPath );

        // With start false the monitor exists but no Application is created until startApp is
        // called.
        if ( start )
        {
            result.startApp();
        }

        return result;
    }

    /**
        start all applications contained in the specified home directory
    */
    static public AppMonitor [] startAllApplications( String home ) throws Exception
    {
        return startAllApplications( home, true );
    }

    /**
        start all applications contained in the specified home directory
    */
    static public AppMonitor [] startAllApplications( String home, boolean start ) throws Exception
    {
        File appHome = new File( home );
        if ( !appHome.exists() )
        {
            throw new IllegalArgumentException( "unable to find application home at " + appHome.getAbsolutePath() );
        }

        //load application directories
        File [] files = FileUtil.listFiles( appHome, false, FileUtil.DIRECTORIES_ONLY );

        AppMonitor [] result = new AppMonitor[files.length];
        for ( int i=0; i<files.length; i++ )
        {
            // If any directory fails to load or start, the exception propagates. The rest are
            // skipped, and monitors already created are not returned.
            result[i] = startApplication( files[i].getCanonicalPath(), start );
        }

        return result;
    }
}
