package electric.proxy;

/**
 * Implemented by every proxy that Registry.bind() returns, so that an operation can be
 * invoked by name without a Java interface for the service.
 */

public interface IProxy
{
	/**
	 * invokes the named operation, with its arguments given as strings
	 *
	 * @return the result of the operation
	 */
	Object invoke( String name, String[] args ) throws Throwable;
}
