package electric.soap;

import electric.util.Context;
import electric.util.classloader.ClassLoaders;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Interceptors come from two sources, application-wide and per service, registered under one
 * property name per direction.
 */
class SOAPInterceptors
{
	/**
	 * calls a series interceptors for the specified context, property and message
	 **/

	public static void callInterceptors( Context serviceContext, String propertyName, SOAPMessage message, Context callContext )
	{
		// A null result means no interceptors are registered, and the message is then left
		// optimized.
		Vector interceptors = getInterceptors( serviceContext, propertyName );

		if ( interceptors == null )
			return;

		// make sure SOAP Message is de-optimised before passing into interceptors

		message.deoptimize();

		// Interceptors run in list order, application-level first and then service-level; any
		// exception stops the chain and propagates.
		for ( Enumeration e = interceptors.elements(); e.hasMoreElements(); )
		{
			ISOAPInterceptor interceptor = (ISOAPInterceptor)e.nextElement();
			interceptor.intercept( message, callContext );
		}
	}

	/**
	 * returns a set of interceptors in the specified context by merging any application level interceptors with
	 * interceptors defined for the specified service
	 *
	 * @param propertyName the property name under which the interceptors are registered
	 **/

	private static Vector getInterceptors( Context serviceContext, String propertyName )
	{
		Vector interceptors = null;

		// merge application level and service interceptors

		// for each application level interceptor

		Enumeration applicationInterceptors = Context.application().getProperties( propertyName );

		// The vector is only allocated when something is registered, so null cleanly means "none".
		if ( applicationInterceptors.hasMoreElements() )
		{
			interceptors = new Vector();

			addInterceptors( applicationInterceptors, interceptors );
		}

		// for each service level interceptor

		if ( serviceContext != null )
		{
			Enumeration serviceInterceptors = serviceContext.getProperties( propertyName );

			if ( serviceInterceptors.hasMoreElements() )
			{

				if ( interceptors == null )
					interceptors = new Vector();

				addInterceptors( serviceInterceptors, interceptors );
			}
		}

		return interceptors;
	}

	/**
	 * adds interceptors enumerated in enum to the interceptors vector
	 **/

	private static void addInterceptors( Enumeration interceptorsEnum, Vector interceptors )
	{
		for ( ; interceptorsEnum.hasMoreElements(); )
		{
			Object object = interceptorsEnum.nextElement();

			// Entries may be instances or class names; class names are instantiated again on every
			// call, and entries of any other type are skipped silently.
			if ( object instanceof ISOAPInterceptor )
				interceptors.addElement( object );
			else if ( object instanceof String )
				interceptors.addElement( newInterceptor( (String)object ) );
		}
	}

	private static ISOAPInterceptor newInterceptor( String classname )
	{
		try
		{
			// The class needs a public no-argument constructor; each failure is rethrown as a
			// RuntimeException naming the class.
			return (ISOAPInterceptor)ClassLoaders.loadClass( classname ).newInstance();
		}
		catch ( ClassCastException e )
		{
			throw new RuntimeException( classname+" did not implement ISOAPInterceptor" );
		}
		catch ( ClassNotFoundException e )
		{
			throw new RuntimeException( "unable to find interceptor class "+classname );
		}
		catch ( Exception e )
		{
			throw new RuntimeException( "unable to create interceptor object "+classname );
		}
	}

}
