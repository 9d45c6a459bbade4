/*
 * Creates the objects a ComplexType fills by calling the no-arg constructor of the type's Java
 * class. The constructor is looked up once under the lock and cached for later calls. Failures,
 * whether from the lookup or from the constructor itself, reach the caller as an IOException.
 */
package electric.xml.io.complex.factories;

import electric.util.reflect.Accessibility;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Makes objects of the type's Java class with its no-arg constructor, which need not be public.
 */
public final class DefaultFactory implements IFactory
{
	private ComplexType type;
	private Constructor constructor;

	public DefaultFactory( ComplexType type )
	{
		this.type = type;
	}

	public Object newInstance( IReader reader )
		throws IOException
	{
		try
		{
			return getConstructor().newInstance( new Object[ 0 ] );
		}
		catch ( IOException exception )
		{
			// The no-mapping error from getConstructor is already an IOException, so it passes
			// through unwrapped.
			throw exception;
		}
		catch ( Exception exception )
		{
			throw new IOException( "could not create an instance of "+type+": "+exception );
		}
	}

	private synchronized Constructor getConstructor()
		throws Exception
	{
		if ( constructor != null )
			return constructor;

		Class javaClass = type.getJavaClass();
		// Nothing is cached on this path, so a later call looks the class up again.
		if ( javaClass == null )
			throw new IOException( type+" has no mapping to a java class" );

		Constructor found = javaClass.getDeclaredConstructor( new Class[ 0 ] );
		if ( Accessibility.canSetAccessible() )
			found.trySetAccessible();

		return constructor = found;
	}
}
