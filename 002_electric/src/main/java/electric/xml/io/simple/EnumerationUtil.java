package electric.xml.io.simple;

import electric.util.JavaNames;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import javax.lang.model.SourceVersion;

/**
 * Helpers for type-safe enumeration classes: a class with an instance method getValue() that
 * returns the base value, a static fromString(String) that returns the instance for a value,
 * and a public static final field _x holding each value x.
 */
final class EnumerationUtil
{
	/**
	 * The parameter list of fromString(String).
	 */
	private static final Class[] ONE_STRING = { String.class };

	/**
	 * Returns true if the class has the getValue() and static fromString(String) methods.
	 */
	static boolean isEnumeration( Class type )
	{
		// These kinds are ruled out before reflection, even if they declare both methods.
		if ( type == null || type.isInterface() || type.isArray() || type.isPrimitive() )
			return false;

		try
		{
			// getMethod finds only public methods, inherited ones included. The return type of
			// getValue is not checked.
			type.getMethod( "getValue", null );
			Method fromString = type.getMethod( "fromString", ONE_STRING );
			// fromString must be static and return exactly this class, not a sub- or superclass.
			return Modifier.isStatic( fromString.getModifiers() ) && fromString.getReturnType() == type;
		}
		catch ( NoSuchMethodException e )
		{
			return false;
		}
	}

	/**
	 * Writes the source of an enumeration class with the given values of the base class.
	 */
	static void writeJava( PrintWriter out, String localName, String pkg, Class baseClass, String[] values ) throws SchemaException
	{
		if ( baseClass == null )
			throw new SchemaException( "enumeration "+localName+" has no base class" );

		String base = JavaNames.getJavaName( baseClass );
		String[] names = new String[ values.length ];

		if ( pkg != null )
		{
			out.println( "package "+pkg+";" );
			out.println();
		}

		out.println( "public class "+localName );
		out.println( "{" );

		for ( int i=0; i<values.length; i++ )
		{
			// Values that are not identifiers, or are keywords, get a name by position, e.g.
			// "class" as the first value becomes value1 and "a b" as the third becomes value3.
			names[ i ] = SourceVersion.isIdentifier( values[ i ] ) && !SourceVersion.isKeyword( values[ i ] ) ? values[ i ] : "value"+(i+1);
			out.println( "\tpublic static final "+base+" _"+names[ i ]+" = "+getLiteral( baseClass, base, values[ i ] )+";" );
			out.println( "\tpublic static final "+localName+" "+names[ i ]+" = new "+localName+"( _"+names[ i ]+" );" );
		}

		out.println();
		// VALUES keeps the given order, and fromString returns the first match.
		out.print( "\tprivate static final "+localName+"[] VALUES = {" );
		for ( int i=0; i<names.length; i++ )
			out.print( (i == 0 ? " " : ", ")+names[ i ] );
		out.println( " };" );
		out.println();
		out.println( "\tprivate "+base+" value;" );
		out.println();
		out.println( "\tprotected "+localName+"( "+base+" value )" );
		out.println( "\t{" );
		out.println( "\t\tthis.value = value;" );
		out.println( "\t}" );
		out.println();
		out.println( "\tpublic "+base+" getValue()" );
		out.println( "\t{" );
		out.println( "\t\treturn value;" );
		out.println( "\t}" );
		out.println();
		out.println( "\tpublic static "+localName+" fromString( String string )" );
		out.println( "\t{" );
		out.println( "\t\tfor ( int i=0; i<VALUES.length; i++ )" );
		// Compares the base value's String.valueOf, so "5" finds int 5 but "05" or " 5" do not.
		out.println( "\t\t\tif ( String.valueOf( VALUES[ i ].value ).equals( string ) )" );
		out.println( "\t\t\t\treturn VALUES[ i ];" );
		out.println();
		// An unknown string is an error, never null.
		out.println( "\t\tthrow new IllegalArgumentException( \"no "+localName+" with value \"+string );" );
		out.println( "\t}" );
		out.println();
		out.println( "\tpublic String toString()" );
		out.println( "\t{" );
		out.println( "\t\treturn String.valueOf( value );" );
		out.println( "\t}" );
		out.println( "}" );
	}

	/**
	 * Returns the java literal of a value of the base class, e.g. "red", 5L, (short)5.
	 */
	private static String getLiteral( Class baseClass, String base, String value )
	{
		if ( baseClass == String.class )
			return "\""+value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" )+"\"";
		else if ( baseClass == long.class )
			return value+"L";
		else if ( baseClass == float.class )
			return value+"f";
		else if ( baseClass == byte.class || baseClass == short.class )
			return "("+base+")"+value;
		else if ( baseClass.isPrimitive() )
			return value;
		else
			return "new "+base+"( \""+value+"\" )";
	}
}
