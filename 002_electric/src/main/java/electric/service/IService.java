package electric.service;

import electric.proxy.IReference;
import electric.util.IContextHolder;
import electric.wsdl.WSDL;

/**
 * A service that can be published in the registry. Its context holds the settings it was
 * published with, such as its interceptors.
 */

public interface IService extends IContextHolder
{
	/**
	 * @return the WSDL that describes the service
	 */
	WSDL getWSDL();

	/**
	 * @return the reference through which the service's operations are invoked
	 */
	IReference getReference();
}
