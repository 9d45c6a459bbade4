package electric.proxy;

import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * A reference to a service, local or remote, through which its operations are invoked.
 */

public interface IReference
{
	/**
	 * invokes the operation that matches the method
	 */
	Value invoke( Method method, Object[] args, Context context ) throws Throwable;

	/**
	 * invokes the named operation that takes arguments of the given types
	 */
	Value invoke( String name, Object[] args, Class[] parameterTypes, Context context ) throws Throwable;

	/**
	 * invokes the named operation with arguments given as strings
	 */
	Value invoke( String name, String[] args, Context context ) throws Throwable;

	/**
	 * @return the WSDL of the service, or null if it is not known
	 */
	WSDL getWSDL();
}
