package electric.util.reflect;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects from string arguments, either through a constructor or through a static
 * factory method. A spec element holds one of:
 * <pre>
 *   &lt;constructor&gt;&lt;class&gt;a.B&lt;/class&gt;&lt;args&gt;&lt;arg&gt;1&lt;/arg&gt;&lt;/args&gt;&lt;/constructor&gt;
 *   &lt;factory&gt;&lt;class&gt;a.B&lt;/class&gt;&lt;method&gt;create&lt;/method&gt;&lt;args&gt;...&lt;/args&gt;&lt;/factory&gt;
 * </pre>
 */
public final class Creator
{
	/**
	 * Creates an object as described by the constructor or factory child of spec. A null class
	 * loader means the one from ClassLoaders.
	 */
	public static Object newInstance( Element spec, ClassLoader classLoader ) throws Throwable
	{
		Element entry = spec.getElement( "constructor" );
		// When both children are present, the constructor child wins.
		boolean factory = (entry == null);
		if ( factory )
			entry = spec.getElement( "factory" );

		if ( entry == null )
			throw new IllegalArgumentException( "no constructor or factory in " + spec );

		// The class name is trimmed so the XML may wrap it in whitespace; the argument values are
		// not trimmed.
		Class theClass = ClassLoaders.loadClass( entry.getElement( "class" ).getString().trim(), classLoader );
		String[] args = getArgs( entry );

		if ( factory )
			return Reflect.invoke( theClass, entry.getElement( "method" ).getString().trim(), args );

		return newInstance( theClass, args );
	}

	/**
	 * Calls the public constructor whose parameters take the string arguments. A constructor of
	 * String parameters only is preferred; otherwise the first one whose parameter types all
	 * accept the strings is used.
	 */
	public static Object newInstance( Class theClass, Object[] args ) throws Throwable
	{
		if ( args == null )
			args = new Object[ 0 ];

		Constructor[] constructors = theClass.getConstructors();
		// First pass: an all-String constructor takes the arguments as they are, so no conversion
		// can fail.
		for ( int i = 0; i < constructors.length; i++ )
			if ( constructors[ i ].getParameterTypes().length == args.length && isStrings( constructors[ i ].getParameterTypes() ) )
				return construct( constructors[ i ], args );

		for ( int i = 0; i < constructors.length; i++ )
		{
			Class[] types = constructors[ i ].getParameterTypes();
			// Second pass: the first constructor whose every argument converts wins; an
			// IOException from a conversion only skips that constructor.
			if ( types.length != args.length )
				continue;

			Object[] values = new Object[ args.length ];
			try
			{
				for ( int j = 0; j < values.length; j++ )
					values[ j ] = Reflect.valueOf( (String) args[ j ], types[ j ] );
			}
			catch ( IOException exception )
			{
				continue;
			}

			return construct( constructors[ i ], values );
		}

		throw new NoSuchMethodException( "no constructor of " + theClass.getName() + " takes " + args.length + " string arguments" );
	}

	private static boolean isStrings( Class[] types )
	{
		for ( int i = 0; i < types.length; i++ )
			if ( types[ i ] != String.class )
				return false;

		return true;
	}

	private static Object construct( Constructor constructor, Object[] args ) throws Throwable
	{
		try
		{
			return constructor.newInstance( args );
		}
		catch ( InvocationTargetException exception )
		{
			// The constructor's own exception is rethrown as it is, not wrapped.
			throw exception.getTargetException();
		}
	}

	private static String[] getArgs( Element entry )
	{
		Element argsElement = entry.getElement( "args" );
		if ( argsElement == null )
			return new String[ 0 ];

		Elements argElements = argsElement.getElements();
		String[] args = new String[ argElements.size() ];
		// Every child element of args counts as an argument, whatever its name, in document order.
		for ( int i = 0; argElements.hasMoreElements(); i++ )
			args[ i ] = argElements.next().getString();

		return args;
	}
}
