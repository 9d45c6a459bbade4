package electric.service.wrapper;

import electric.registry.RegistryException;
import electric.service.IService;
import electric.service.object.ObjectService;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;

import java.lang.reflect.InvocationTargetException;

/**
 * Wraps the objects published in the registry as services. The wrapper is a class that
 * implements IService and has a public constructor taking the object (or the Class of the
 * objects to create); it is ObjectService unless the configuration names another.
 */

public final class ServiceWrapper
{
	/**
	 * The wrapper needs a public constructor whose single parameter is exactly Object, since
	 * getConstructor matches parameter types exactly.
	 */
	private static final Class[] CTOR_TYPES = { Object.class };

	private static Class wrapperClass;

	/**
	 * @param className the name of the wrapper class
	 * @throws Exception if the class cannot be loaded
	 */
	public static synchronized void setServiceWrapper( String className ) throws Exception
	{
		// Trimmed, so a configured name with spaces around it still loads. If loading throws, the
		// previous wrapper class stays.
		wrapperClass = ClassLoaders.loadClass( className.trim() );
	}

	/**
	 * Returns the object itself if it is already a service, else a new wrapper for it. The
	 * context, if any, becomes the service's context.
	 *
	 * @throws RegistryException if the wrapper cannot be created
	 */
	public static IService wrap( Object object, Context context ) throws RegistryException
	{
		IService service;

		if ( object instanceof IService )
		{
			service = (IService) object;
		}
		else
		{
			try
			{
				service = (IService) getWrapperClass().getConstructor( CTOR_TYPES ).newInstance( new Object[]{ object } );
			}
			catch ( InvocationTargetException exception )
			{
				// Reports the exception the constructor threw, not the reflection wrapper around
				// it.
				throw new RegistryException( "cannot wrap " + object + ": " + exception.getTargetException() );
			}
			catch ( Exception exception )
			{
				throw new RegistryException( "cannot wrap " + object + ": " + exception );
			}
		}

		// A given context replaces the service's own, even when the object was already a service.
		if ( context != null )
			service.setContext( context );

		return service;
	}

	private static synchronized Class getWrapperClass()
	{
		return (wrapperClass == null) ? ObjectService.class : wrapperClass;
	}
}
