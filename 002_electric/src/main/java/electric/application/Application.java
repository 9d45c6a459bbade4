package electric.application;

import electric.application.classpath.ClassPathMonitor;
import electric.application.classpath.IClassPathEventListener;
import electric.application.deployment.DeployableManager;
import electric.application.deployment.DeploymentException;
import electric.application.launcher.IServerLauncher;
import electric.application.launcher.Launchers;
import electric.application.map.MapMonitor;
import electric.application.service.Service;
import electric.application.service.ServiceDescriptor;
import electric.application.service.ServiceMonitor;
import electric.application.servlet.JSPMonitor;
import electric.application.servlet.WebAppHelper;
import electric.application.servlet.WebInfMonitor;
import electric.directory.DirectoryException;
import electric.glue.config.GLUEConfig;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classpath.IClassPathSource;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.product.Product;
import electric.util.product.ProductUtils;
import electric.xml.Element;
import electric.xml.io.Mappings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

/**
    The Application class manages a directory structured similarly to the way java web
    applications are laid out. The monitored files in the application directory are:

    <pre>
    /myapp
        /WEB-INF
            web.xml
            /classes
            /lib
            /services
            /maps
            /tmp
        *.jsp
    </pre>
*/

public class Application implements IApplication, IClassPathEventListener
{
    private static final long ERROR_EVENT     = Log.getCode( "ERROR" );
    private static final long DEPLOY_EVENT    = Log.getCode( "DEPLOYMENT" );
    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    /**
     * Both flags are static and shared by every Application loaded by the same class loader.
     */
    private static boolean hotDeploy = false;

    private static boolean remoteAccessEnabled = false;

    private String appPath;

    private DeployableManager deployableManager;
    private ClassPathMonitor classPathMonitor;
    private MapMonitor mapMonitor;
    private ServiceMonitor servicesMonitor;
    private WebInfMonitor webInfMonitor;
    private JSPMonitor jspMonitor;
    // 1 = uninitialized, 2 = started, 3 = failed to start, 4 = stopped
    private int state = 1;
    private boolean isHosted = false;
    private boolean transientMode = false;

    private ApplicationHelper appHelper;
    private WebAppHelper webAppHelper;

    /**
        creates a new Application instance. This directory is assumed to be an application directory structured
        similarly to a java web application.
        <p>
        If the passed in application directory is null, the application will operate in transient mode,
        using the GLUEConfig.getApplicationHome() directory and the default configuration.

        @param appPath
    */
    public Application( String appPath )
    {
        // A null path puts the application in transient mode. It then resolves to the application
        // home and reads the default configuration.
        if ( appPath == null )
        {//app is in transient mode
            this.transientMode = true;
        }

        this.appPath = calculateAppPath( appPath );

        this.appHelper = new ApplicationHelper( this.appPath, getApplicationName(), this.transientMode );
        this.webAppHelper = new WebAppHelper( this );
    }

    /**
        The application service is exposed to provide administration access to
        the application properties.
    */
    public static Object createAppAsService() throws RegistryException
    {
        // When no application property is set, a new AnonymousApp is returned on every call.
        Object app = Context.application().getProperty( "application" );
        if ( app == null )
        {
            return new AnonymousApp(); //create default application
        }
        else
        {
            return app;
        }
    }

    /**
        Enable remote deployment
    */
    static public void enable()
    {
        if ( remoteAccessEnabled )
        {
            return; // already enabled
        }
        // Once true the flag is never reset. A call after Enabler.enable() returned false tries
        // again.
        remoteAccessEnabled = Enabler.enable();
    }

    static public boolean isEnabled()
    {
        return remoteAccessEnabled;
    }

    /**
        same as start(true)
    */
    public void start()
    {
        start( true );
    }

    /**
        Start the application. If the application is already started this method will do nothing.
        <p>
        If clearMappings is true, all cached mappings are cleared.

        @param clearMappings true = clear out any mappings loaded before this application started.
    */
    public void start( boolean clearMappings )
    {
        if ( state == 2 )
        {
            return;
        }

        try
        {
            // The platform starts first, then servers (only when not hosted), then monitors. State
            // becomes 2 only if all three succeed. Any Throwable is logged, not rethrown.
            startPlatform( clearMappings ); //register appRoot directory with product

            if ( !isHosted() )
            {
                startServers();
            }

            startMonitors();

            state = 2;
        }
        catch( Throwable e )
        {
            state = 3;

            //unwrap reflected exceptions
            if ( e instanceof InvocationTargetException )
            {
                // Unwrapped so the log shows the cause thrown inside a reflectively invoked method
                // rather than the wrapper.
                e = ( ( InvocationTargetException )e ).getTargetException();
            }
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": error starting application ", e );
            }
        }
    }

    /**
        This starts the platform with the given root as the application platform.
    */
    private void startPlatform( boolean clearMappings )
    {
        GLUEConfig.runAsServer( true ); //set server option so servers are exposed
        Product.startup( appPath );
        if ( clearMappings )
        {
            // Cleared after platform startup and before startMonitors creates the map monitor.
            Mappings.clear();
        }
    }

    /**
        this method starts all launchers from the config of this application.
    */
    private void startServers() throws Exception
    {
        IServerLauncher[] launchers = Launchers.getAllLaunchers();
        for ( int i = 0; i < launchers.length; i++ )
        {
            launchers[i].startFromConfig( getConfig() );
        }
    }

    /**
        stop the application.
        <p>
        If the application is not started this method will do nothing.
    */
    public void stop()
    {
        if ( state != 2 )
        {
            return;
        }

        try
        {
            if ( !isHosted() )
            {
                stopServers();
            }

            // stop services
            stopMonitors();

            // Deployables are removed only after the monitors stop, so their callbacks can no
            // longer add new ones.
            deployableManager.removeAll();

            // On an exception the state stays 2, so a later stop() runs the whole shutdown again.
            state = 4;
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": unable to perform application shutdown", e );
            }
        }
    }

    /**
        this method will shutdown all launchers from the config of this application.
    */
    private void stopServers() throws Exception
    {
        // The web application is unloaded before the launchers shut down. The config is read once
        // for all launchers.
        webAppHelper.unload();

        Element config = getConfig();

        IServerLauncher[] launchers = Launchers.getAllLaunchers();
        for ( int i = 0; i < launchers.length; i++ )
        {
            launchers[i].shutdownFromConfig( config );
        }
    }

    private void startMonitors()
    {
        String webInfPathRoot = getWebInfPathRoot();

        // The deployable manager must exist before the class path monitor, whose callbacks are
        // forwarded to it.
        deployableManager = new DeployableManager( this );

        classPathMonitor = new ClassPathMonitor( this );

        String classesPath = webInfPathRoot + "classes";

        classPathMonitor.addToClassPath( classesPath );
        // The classes directory is put on the class path and on the ignore list. It is watched for
        // files of any suffix, while lib is watched only for archive suffixes.
        classPathMonitor.addToIgnoreList( classesPath );
        classPathMonitor.monitorPath( classesPath, true, new String[]{ "" } );

        classPathMonitor.monitorPath( webInfPathRoot + "lib", true, new String[]{ ".jar", ".zip", ".ear", ".war" } );

        mapMonitor = new MapMonitor( this, webInfPathRoot + "maps" );
        servicesMonitor = new ServiceMonitor( this, webInfPathRoot + "services" );
        webInfMonitor = new WebInfMonitor( this, webInfPathRoot );

        // The JSP monitor exists only when not hosted. stopMonitors tests the same flag, so
        // isHosted must not change between start and stop.
        if ( !isHosted() )
        {
            jspMonitor = new JSPMonitor( this, appPath, webInfPathRoot + "tmp" );
        }
    }

    public void stopMonitors()
    {
        classPathMonitor.stop();

        mapMonitor.stop();
        servicesMonitor.stop();
        webInfMonitor.stop();

        if ( !isHosted() )
        {
            jspMonitor.stop();
        }
    }

    /**
        Add a jar file to the application.

        @param jarName the name of the jar file
        @param jarFile a MIMEData wrapping a jar file
        @throws DeploymentException if the jar could not be added
    */
    public void addJar( String jarName, MIMEData jarFile ) throws DeploymentException
    {
        checkRemoteAccess();

        appHelper.addJar( jarFile, jarName );
        classPathMonitor.cycle();
    }

    /**
        Remove a jar file.

        @param jarName the name of the jar to remove
        @return true if removed, false otherwise
        @throws DeploymentException if the jar file cannot be removed
    */
    public boolean removeJar( String jarName ) throws DeploymentException
    {
        checkRemoteAccess();

        return appHelper.removeJar( jarName );
    }

    /**
        Add a service to the application.

        @param serviceName a name to associate with the service
        @param sd the service descriptor for the service
        @throws DeploymentException if the service cannot be deployed
    */
    public void addService( String serviceName, ServiceDescriptor sd ) throws DeploymentException
    {
        checkRemoteAccess();

        appHelper.addService( serviceName, sd );
        servicesMonitor.cycle();
    }

    /**
        Add a service to the application.

        @param serviceName a name to associate with the service
        @param serviceXML service xml wrapped by a MIMEData instance
        @throws DeploymentException if the service cannot be deployed
    */
    public void addService( String serviceName, MIMEData serviceXML ) throws DeploymentException
    {
        checkRemoteAccess();

        appHelper.addService( serviceXML, serviceName );
        servicesMonitor.cycle();
    }

    /**
        Remove a service from this application.

        @param servicePath indicates which service to remove
        @return true if removed, false otherwise
        @throws DeploymentException thrown if the service cannot be removed
    */
    public boolean removeService( String servicePath ) throws DeploymentException
    {
        checkRemoteAccess();

        boolean result = appHelper.removeService( servicePath );
        servicesMonitor.cycle();

        return result;
    }

    public void addServlet( String servletName, String mapping, String className ) throws DeploymentException
    {
        checkRemoteAccess();
        appHelper.addServlet( servletName, mapping, className );
    }

    public boolean removeServlet( String servletName ) throws DeploymentException
    {
        checkRemoteAccess();
        return appHelper.removeServlet( servletName );
    }

    public void enable( String name ) throws DeploymentException
    {
        checkRemoteAccess();

        // A servlet with this name takes precedence over a service with the same name.
        if ( webAppHelper.hasServlet( name ) )
        {
            webAppHelper.enable( name );
        }
        else
        {
            appHelper.enableService( name );
            servicesMonitor.cycle();
        }
    }

    public void disable( String name ) throws DeploymentException
    {
        checkRemoteAccess();

        if ( webAppHelper.hasServlet( name ) )
        {
            webAppHelper.disable( name );
        }
        else
        {
            appHelper.disableService( name );
            servicesMonitor.cycle();
        }
    }

    public String [] getEndpoints()
    {
        return appHelper.getEndpoints();
    }

    public ServiceDescriptor[] getServiceDescriptors() throws RegistryException, DirectoryException
    {
        return appHelper.getServiceDescriptors();
    }

    public ServiceDescriptor getServiceDescriptor( String name ) throws RegistryException
    {
        return appHelper.getServiceDescriptor( name );
    }

    //------------------------- IClassPathEventListener implementation -------------------------//

    public void classesAdded( File [] files )
    {
        deployableManager.classesAdded( files );
    }

    public void classesRemoved( File [] files )
    {
        deployableManager.classesRemoved( files );
    }

    public void classedModified( File [] files )
    {
        deployableManager.classesModified( files );
    }

    //------------------------- service descriptor events ------------------------//

	public void serviceDescriptorAdded( File descriptorFile )
    {
        try
        {
            // Deployables are keyed by the descriptor's absolute path. Removal and restart look
            // them up by the same key.
            deployableManager.add( descriptorFile.getAbsolutePath(), new Service( descriptorFile, this ) );
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": unable to deploy service from " + descriptorFile.getAbsolutePath(), e );
            }
        }
    }

	public void serviceDescriptorRemoved( File descriptorFile )
    {
        deployableManager.remove( descriptorFile.getAbsolutePath() );
    }

	public void serviceDescriptorModified( File descriptorFile )
    {
        deployableManager.restart( descriptorFile.getAbsolutePath() );
    }


    //------------------------- map file events ---------------------//

	public void mapFileAdded( File mapFile )
    {
        // read all mappings into the cache
        try
        {
            // Removing or modifying a map file does nothing. Its mappings stay cached until a
            // restart with clearMappings.
            Mappings.readMappings( mapFile.getAbsolutePath() );
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, "error reading mapping from " + mapFile.getAbsolutePath(), e );
            }
        }
    }

	public void mapFileRemoved( File mapFile )
    {
    }

	public void mapFileModified( File mapFile )
    {
    }

    //------------------------- web.xml events ---------------------//

	public void webXmlFileAdded()
    {
        // The web.xml handlers do nothing for hosted applications.
        if ( isHosted() )
        {
            return;
        }

        if ( Log.isLogging( DEPLOY_EVENT ) )
        {
            Log.log( DEPLOY_EVENT, getApplicationName() + ": web.xml added. starting web application" );
        }

        try
        {
            webAppHelper.load( getConfig() );
        }
        catch( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": unable to start web application", e );
            }
        }
    }

	public void webXmlFileRemoved()
    {
        if ( isHosted() )
        {
            return;
        }

        if ( Log.isLogging( DEPLOY_EVENT ) )
        {
            Log.log( DEPLOY_EVENT, getApplicationName() + ": web.xml removed. stopping web application" );
        }

        try
        {
            webAppHelper.unload();
        }
        catch( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": unable to stop web application", e );
            }
        }
    }

	public void webXmlFileModified()
    {
        if ( isHosted() )
        {
            return;
        }

        try
        {
            webAppHelper.unload();
            webAppHelper.load( getConfig() );
        }
        catch( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
            {
                Log.log( ERROR_EVENT, getApplicationName() + ": unable to restart web application", e );
            }
        }
    }


    //------------------------- config.xml events ---------------------//

	public void configXmlFileModified()
    {
        if ( Log.isLogging( DEPLOY_EVENT ) )
        {
            Log.log( DEPLOY_EVENT, getApplicationName() + ": config.xml has changed. restarting application" );
        }

        // A config change restarts the whole application. start() clears cached mappings.
        stop();
        start();
    }

    public boolean isHosted()
    {
        return isHosted;
    }

    public void setHosted( boolean hosted )
    {
        isHosted = hosted;
    }

    public DeployableManager getDeployableManager()
    {
        return deployableManager;
    }

    public IClassPathSource getClassPathSource()
    {
        return classPathMonitor;
    }

    private Element getConfig() throws Exception
    {
        // Transient mode has no application-specific config file and uses the default document.
        if ( transientMode )
        {
            return ProductUtils.getConfigDocument().getRoot();
        }
        else
        {
            return ProductUtils.getConfigDocument( appPath ).getRoot();
        }
    }

    public String getApplicationName()
    {
        // This relies on appPath ending in a separator, e.g. "/apps/demo/" becomes "/apps/demo"
        // and then "demo".
        String path = appPath.substring( 0, appPath.length()-1 );
        return path.substring( path.lastIndexOf( File.separator )+1 );
    }

    static public boolean isHotDeployOn()
    {
        return hotDeploy;
    }

    static public void setHotDeploy( boolean on )
    {
        hotDeploy = on;
    }

    /**
        returns the physical location of the application directory
    */
    public String getAppPathRoot()
    {
        return appPath;
    }

    /**
        returns the physical location of the WEB-INF directory
    */
    public String getWebInfPathRoot()
    {
        return appPath + "WEB-INF" + File.separator;
    }

    private String calculateAppPath( String appPath )
    {
        if ( appPath == null )
        {// if no path was supplied, use application home
            appPath = GLUEConfig.getApplicationHome();
        }

        File base = new File( appPath );
        if ( !base.exists() )
        {//try application home directory
            // A path that does not exist as given is retried relative to the application home. It
            // is rejected only if both fail.
            base = new File( GLUEConfig.getApplicationHome(), appPath );
            if ( !base.exists() )
            {
                throw new IllegalArgumentException( "unable to find application directory " + appPath );
            }
        }

        String canonicalPath;
        try
        {
            canonicalPath = base.getCanonicalPath();
        }
        catch ( IOException e )
        {
            // If canonical resolution fails, the absolute path is used instead.
            canonicalPath = base.getAbsolutePath();
        }

        if ( !canonicalPath.endsWith( File.separator ) )
        {
            // The trailing separator is an invariant that getApplicationName and getWebInfPathRoot
            // depend on.
            canonicalPath += File.separator;
        }

        return canonicalPath;
    }

    /**
        Deployment from a non-local host is denied unless remote deployment is enabled through
        Application.enable().
    */
    private void checkRemoteAccess() throws DeploymentException
    {
        HttpServletRequest request = (HttpServletRequest)Context.thread().getProperty( "httpRequest" );

        // This reads the static field directly. It is the same flag AnonymousApp reads through
        // isEnabled().
        if ( !remoteAccessEnabled && request != null
            && !new XURL( null, request.getRemoteAddr(), 0, null, null ).hasLocalHost() )
        {
            throw new DeploymentException( "remote deployment is disabled" );
        }
    }
}
