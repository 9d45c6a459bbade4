package electric.util.proxy.platform;

import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes the proxies that Registry.bind() returns, with the dynamic proxies of the Java
 * platform. A call on a proxy is passed to its IReference and the result is taken out of
 * the returned Value. Every proxy also implements IProxy. The configuration may name a
 * subclass to use instead.
 */

public class PlatformProxyFactory
{
	private static PlatformProxyFactory factory = new PlatformProxyFactory();

	/**
	 * @param className the name of a PlatformProxyFactory subclass with a public no-argument
	 * constructor
	 * @throws Exception if the class cannot be loaded or created
	 */
	public static void setProxyFactory( String className ) throws Exception
	{
		// Replaces the factory for all later createProxy calls; proxies already made keep their
		// handlers. A class that is no PlatformProxyFactory fails the cast and leaves the factory
		// as it was.
		factory = (PlatformProxyFactory) ClassLoaders.loadClass( className.trim() ).newInstance();
	}

	/**
	 * @return a proxy for the reference that implements the interfaces and IProxy
	 */
	public static Object createProxy( IReference reference, Class[] interfaces, Context context )
	{
		return factory.newProxy( reference, interfaces, context );
	}

	/**
	 * makes one proxy, in the class loader of the first interface
	 */
	protected Object newProxy( IReference reference, Class[] interfaces, Context context )
	{
		Class[] types = (Class[]) ArrayUtil.addElement( interfaces, IProxy.class );
		// The proxy class is defined in this loader, which must see every interface; a bootstrap
		// class has a null loader, so IProxy's loader is used.
		ClassLoader loader = types[ 0 ].getClassLoader();

		if ( loader == null )
			loader = IProxy.class.getClassLoader();

		return Proxy.newProxyInstance( loader, types, new Handler( reference, context ) );
	}

	/**
	 * passes the calls on a proxy to its reference
	 */
	static final class Handler implements InvocationHandler
	{
		private static final Method INVOKE = getInvokeMethod();

		private final IReference reference;
		private final Context context;

		Handler( IReference reference, Context context )
		{
			this.reference = reference;
			this.context = context;
		}

		public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
		{
			// equals, hashCode and toString are answered here and never sent to the reference.
			if ( method.getDeclaringClass() == Object.class )
				return invokeObjectMethod( proxy, method, args );

			// A call of IProxy.invoke( name, args ) goes to the reference by method name with
			// string arguments.
			if ( method.equals( INVOKE ) )
				return reference.invoke( (String) args[ 0 ], (String[]) args[ 1 ], context ).getObject();

			// The platform passes null args for a method without parameters; the reference gets an
			// empty array.
			return reference.invoke( method, (args == null) ? new Object[ 0 ] : args, context ).getObject();
		}

		private Object invokeObjectMethod( Object proxy, Method method, Object[] args )
		{
			// Equality is identity: two proxies of one reference are not equal.
			if ( method.getName().equals( "equals" ) )
				return Boolean.valueOf( proxy == args[ 0 ] );
			else if ( method.getName().equals( "hashCode" ) )
				return Integer.valueOf( System.identityHashCode( proxy ) );
			else
				return "Proxy( " + reference + " )";
		}

		private static Method getInvokeMethod()
		{
			try
			{
				return IProxy.class.getMethod( "invoke", new Class[]{ String.class, String[].class } );
			}
			catch ( NoSuchMethodException exception )
			{
				throw new NoSuchMethodError( exception.getMessage() );
			}
		}
	}
}
