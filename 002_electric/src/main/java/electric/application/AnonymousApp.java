package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.XURL;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;

import javax.servlet.http.HttpServletRequest;

/**
    AnonymousApp aggregates all the services and jar files outside of a
    running application. These services and jar files are managed
    through a common ApplicationHelper located in the
    Paths.getCommonPath() directory.

    <p>The AnonymousApp instance is served up as the "application"
    service when no application has been registered.

    @see electric.application.Application
*/
public class AnonymousApp implements IApplication
{
    private static final String APPNAME = "anonymous";
    
    /**
     * The helper is rooted in the common path under the name "anonymous" with the transient flag
     * set. Jars and services added here therefore land in a directory shared by all applications
     * rather than in any one application.
     */
    ApplicationHelper helper = new ApplicationHelper( Paths.getCommonPath(), APPNAME, true );

    /**
        permit instantiation from within a package
    */
    AnonymousApp()
    {
    }

    /**
        Add a jar file available to all applications.

        @param jarName the name to give the jar file
        @param jarFile the data of the jar file
        @throws DeploymentException if the jar cannot be added
    */
    public void addJar( String jarName, MIMEData jarFile ) throws DeploymentException
    {
        // Each mutating method runs the access check before touching the helper. Unlike
        // Application, no monitor is cycled after the change.
        checkRemoteAccess();
        helper.addJar( jarFile, jarName );
    }

    /**
        Remove a jar file.

        @param jarName the name of the jar file to remove
        @return true if the file was removed, false otherwise
        @throws DeploymentException if the jar could not be removed
    */
    public boolean removeJar( String jarName ) throws DeploymentException
    {
        checkRemoteAccess();
        return helper.removeJar( jarName );
    }

    /**
        Add a new service.

        @param serviceName the name to assign the service
        @param sd the service description for this service
    */
    public void addService( String serviceName, ServiceDescriptor sd ) throws DeploymentException
    {
        checkRemoteAccess();
        helper.addService( serviceName, sd );
    }

    /**
        Add a new service.

        @param serviceName the name to assign this service
        @param service the service XML data
        @throws DeploymentException if the service XML cannot be
        deployed
    */
    public void addService( String serviceName, MIMEData service ) throws DeploymentException
    {
        checkRemoteAccess();
        helper.addService( service, serviceName );
    }

    /**
        Remove a service, making it unusable.

        @param serviceName the name of the service to remove
        @return true if removed, false otherwise
        @throws DeploymentException if the service cannot be removed
    */
    public boolean removeService( String serviceName ) throws DeploymentException
    {
        checkRemoteAccess();
        return helper.removeService( serviceName );
    }

    /**
        Adds a servlet.

        @param servletName the name to register the servlet
        @param servletPath the path to deploy on, i.e., /myServlet
        @param servletClassName the class of the servlet
        @throws DeploymentException if the servlet cannot be deployed
    */
    public void addServlet( String servletName, String servletPath, String servletClassName ) throws DeploymentException
    {
        checkRemoteAccess();
        helper.addServlet( servletName, servletPath, servletClassName );
    }

    /**
        Remove a servlet.

        @param servletName the name of the servlet to remove
        @return true if removed, false otherwise
        @throws DeploymentException if the servlet cannot be removed
    */
    public boolean removeServlet( String servletName ) throws DeploymentException
    {
        checkRemoteAccess();
        return helper.removeServlet( servletName );
    }

    /**
        Enables a previously disabled service
    */
    public void enable( String serviceName ) throws DeploymentException
    {
        checkRemoteAccess();
        helper.enableService( serviceName );
    }

    /**
        Disables a service without removing it
    */
    public void disable( String serviceName ) throws DeploymentException
    {
        checkRemoteAccess();
        helper.disableService( serviceName );
    }

    /**
        @return the endpoint(s)
    */
    public String [] getEndpoints()
    {
        // Read-only methods skip the access check, so any caller can list endpoints and
        // descriptors.
        return helper.getEndpoints();
    }

    /**
        @return the service descriptors for all properly registered
        services.
    */
    public ServiceDescriptor [] getServiceDescriptors() throws RegistryException, DirectoryException
    {
        return helper.getServiceDescriptors();
    }

    /**
        @return the service descriptor for a single service
    */
    public ServiceDescriptor getServiceDescriptor( String serviceName ) throws RegistryException
    {
        return helper.getServiceDescriptor( serviceName );
    }

    /**
        Deployment from a non-local host is denied unless remote deployment is enabled through
        Application.enable().
    */
    private void checkRemoteAccess() throws DeploymentException
    {
        // Remote callers are rejected only when a request is bound to the current thread. Calls
        // made with no "httpRequest" property pass this check whatever remote deployment is set
        // to.
        HttpServletRequest request = (HttpServletRequest)Context.thread().getProperty( "httpRequest" );

        // The application-wide remote switch is read through Application.isEnabled(). Once
        // Application.enable() succeeds, every host is accepted here too.
        if ( !Application.isEnabled() && request != null
            && !new XURL( null, request.getRemoteAddr(), 0, null, null ).hasLocalHost() )
        {
            throw new DeploymentException( "remote deployment is disabled" );
        }
    }
}
