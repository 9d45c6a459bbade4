package electric.application.deployment;

/**
 * Thrown when a jar, service or servlet cannot be deployed to or removed from an application.
 */
public class DeploymentException extends Exception
{
public DeploymentException( String message )
{
// Holds only a message; no cause is kept.
super( message );
}
}
