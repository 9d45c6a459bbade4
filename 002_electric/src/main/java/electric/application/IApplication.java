package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.registry.RegistryException;
import electric.util.mime.MIMEData;

/**
 * The administration interface of an application, published as the service
 * system/application. The methods that change the application refuse callers from a
 * non-local address unless remote deployment is enabled.
 */
public interface IApplication
{
    public void addJar( String jarName, MIMEData jarFile ) throws DeploymentException;

    public boolean removeJar( String jarName ) throws DeploymentException;

    public void addService( String serviceName, ServiceDescriptor sd ) throws DeploymentException;

    /**
     * The descriptor may also arrive as its XML, carried as MIME data, instead of a
     * ServiceDescriptor.
     */
    public void addService( String serviceName, MIMEData serviceXML ) throws DeploymentException;

    /**
     * Removal goes by the service's path, while adding goes by its name.
     */
    public boolean removeService( String servicePath ) throws DeploymentException;

    public void addServlet( String servletName, String mapping, String className ) throws DeploymentException;

    public boolean removeServlet( String servletName ) throws DeploymentException;

    public void enable( String name ) throws DeploymentException;

    public void disable( String name ) throws DeploymentException;

    /**
        returns the URLs of the servers that publish services
    */
    public String[] getEndpoints();

    /**
     * Listing every descriptor reads the registry and its directories, hence both exceptions.
     */
    public ServiceDescriptor[] getServiceDescriptors() throws RegistryException, DirectoryException;

    /**
     * A single lookup needs only the registry.
     */
    public ServiceDescriptor getServiceDescriptor( String name ) throws RegistryException;
}
