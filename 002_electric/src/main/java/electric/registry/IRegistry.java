package electric.registry;

import electric.util.Context;

/**
 * A registry that binds urls of its own kind, such as the WSDL of a SOAP service over HTTP,
 * to proxies. Such registries are added to the Registry with Registry.addRegistry().
 */

public interface IRegistry
{
	/**
	 * @param url the url to bind to
	 * @param interfaces the interfaces the proxy implements
	 * @param context the context of the binding, may be null
	 * @return a proxy for the url, or null if the url is not of this registry's kind
	 * @throws RegistryException if the url is of this kind but cannot be bound
	 */
	Object bind( String url, Class[] interfaces, Context context ) throws RegistryException;
}
