package electric.holder;

import electric.util.Strings;

import java.lang.reflect.Field;

/**
 * Helpers for Out and InOut holders. A holder of a type is a class with a public no-argument
 * constructor and a public field named value of that type. Its name is the local name of the type,
 * then "Array" for each array dimension, then "Out" or "InOut": the holders of com.acme.Foo[] are
 * com.acme.FooArrayOut and com.acme.FooArrayInOut. The holders of primitives and of java.* types
 * live in this package, such as electric.holder.intOut and electric.holder.StringInOut.
 */

public final class Holders
{
	private static final String OUT = "Out";
	private static final String IN_OUT = "InOut";
	private static final String VALUE = "value";
	private static final String PACKAGE = "electric.holder";
	/**
	 * Primitives have no package, so their holders are placed in PACKAGE.
	 */
	private static final String[] PRIMITIVES = { "boolean", "byte", "char", "short", "int", "long", "float", "double" };

	/**
	 * returns true if the class is an Out or an InOut holder
	 */
	public static boolean isHolder( Class type )
	{
		// Both "Out" and "InOut" names end in "Out", so this single test passes either kind before
		// the more costly field lookup.
		if ( !type.getName().endsWith( OUT ) )
			return false;

		try
		{
			getField( type );
			return true;
		}
		catch ( NoSuchFieldException e )
		{
			return false;
		}
	}

	/**
	 * returns true if the class is an Out holder, whose value is not sent in the request
	 */
	public static boolean isOut( Class type )
	{
		// An InOut name also ends with "Out", so this second test is what tells the two kinds
		// apart.
		return isHolder( type ) && !type.getName().endsWith( IN_OUT );
	}

	/**
	 * returns the field that holds the value
	 */
	public static Field getField( Class type ) throws NoSuchFieldException
	{
		// Class.getField finds only public fields, inherited ones included, so a holder's value
		// field must be public.
		return type.getField( VALUE );
	}

	public static String getOutHolderClassName( String className )
	{
		return getHolderClassName( className, OUT );
	}

	public static String getInOutHolderClassName( String className )
	{
		return getHolderClassName( className, IN_OUT );
	}

	/**
	 * returns the java source of the Out holder of the class
	 */
	public static String getOutHolderJava( String className )
	{
		return getHolderJava( className, getOutHolderClassName( className ), false );
	}

	/**
	 * returns the java source of the InOut holder of the class
	 */
	public static String getInOutHolderJava( String className )
	{
		return getHolderJava( className, getInOutHolderClassName( className ), true );
	}

	private static String getHolderClassName( String className, String kind )
	{
		// each array dimension adds "Array" to the name: int[][] gives intArrayArrayOut
		String name = className;
		String suffix = kind;
		while ( name.endsWith( "[]" ) )
		{
			name = name.substring( 0, name.length() - 2 );
			suffix = "Array"+suffix;
		}

		// For "com.acme.Foo[]", name is now "com.acme.Foo" and suffix "ArrayOut", giving
		// "com.acme.FooArrayOut".
		String holderName = Strings.getLocalJavaName( name )+suffix;
		String javaPackage = Strings.getJavaPackage( name );

		// no class may be added to a java.* package, and primitives have none
		if ( isPrimitive( name ) || (javaPackage != null && (javaPackage.equals( "java" ) || javaPackage.startsWith( "java." ))) )
			return PACKAGE+"."+holderName;

		// A class in the default package gets a holder in the default package.
		return (javaPackage == null) ? holderName : javaPackage+"."+holderName;
	}

	private static boolean isPrimitive( String name )
	{
		for ( int i = 0; i < PRIMITIVES.length; i++ )
			if ( PRIMITIVES[ i ].equals( name ) )
				return true;

		return false;
	}

	private static String getHolderJava( String className, String holderClassName, boolean inOut )
	{
		String javaPackage = Strings.getJavaPackage( holderClassName );
		String localName = Strings.getLocalJavaName( holderClassName );
		StringBuffer buffer = new StringBuffer();

		// A holder in the default package gets no package line.
		if ( javaPackage != null )
			buffer.append( "package " ).append( javaPackage ).append( ";\n\n" );

		buffer.append( "/**\n * " ).append( inOut ? IN_OUT : OUT ).append( " holder of " ).append( className ).append( "\n */\n\n" );
		buffer.append( "public class " ).append( localName ).append( "\n{\n" );
		// The generated field is public, so getField finds it.
		buffer.append( "\tpublic " ).append( className ).append( " value;\n\n" );
		buffer.append( "\tpublic " ).append( localName ).append( "()\n\t{\n\t}\n" );

		// an InOut holder is usually made with the value it sends
		if ( inOut )
			buffer.append( "\n\tpublic " ).append( localName ).append( "( " ).append( className ).append( " value )\n\t{\n\t\tthis.value = value;\n\t}\n" );

		buffer.append( "}\n" );
		return buffer.toString();
	}
}
