package electric.xml.io.simple;

import electric.util.Base64;
import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HexFormat;
import java.util.TimeZone;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * The built-in XML schema simple types whose values are written as text: int, long, short,
 * byte, float, double, boolean, unsignedShort (char), decimal, integer, dateTime (Date),
 * base64Binary and hexBinary (byte[]). A map file entry names this class and sets the schema
 * name, which picks the conversion; the java class comes from the same entry.
 */
public final class StandardType extends SimpleType
{
	/**
	 * The position of a name here selects its case in toText and fromText. Adding or reordering a
	 * name means moving those cases too.
	 */
	private static final String[] NAMES = { "int", "long", "short", "byte", "float", "double", "boolean", "unsignedShort", "decimal", "integer", "dateTime", "base64Binary", "hexBinary" };

	private static DatatypeFactory datatypes;

	public StandardType()
	{
	}

	public String toString()
	{
		return "StandardType( "+getNamespace()+":"+name+" )";
	}

	public boolean isStandard()
	{
		return true;
	}

	public boolean isMultiReference()
	{
		return false;
	}

	/**
	 * The xsi:type is written by encoded writers only, as literal writers ignore a type name.
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		writer.writeType( getName( writer.getElement() ) );
		writer.writeText( toText( object ) );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		String text = reader.readText();
		// An element without text leaves the value unset, which is not an error.
		if ( text == null )
			return;

		try
		{
			// Surrounding whitespace is trimmed. A parse failure is rethrown as an IOException
			// naming the type and the text.
			value.setObject( fromText( text.trim() ) );
		}
		catch ( RuntimeException e )
		{
			throw new IOException( "could not read "+name+" from "+text+": "+e );
		}
	}

	//****************************************************************************
	// conversions
	//****************************************************************************

	private String toText( Object object ) throws SchemaException
	{
		switch ( getIndex() )
		{
			case 4:
			case 5:
				String number = object.toString();
				// Float and double: "Infinity" (8 chars) becomes "INF" and "-Infinity" becomes
				// "-INF". "NaN" stays as it is.
				return number.endsWith( "Infinity" ) ? number.substring( 0, number.length()-8 )+"INF" : number;
			case 7:
				// A char is written as its code, e.g. 'A' is "65".
				return String.valueOf( (int)((Character)object).charValue() );
			case 10:
				// Written with offset zero, so the same instant gives the same text on any
				// machine.
				GregorianCalendar calendar = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
				calendar.setTime( (Date)object );
				return getDatatypes().newXMLGregorianCalendar( calendar ).toXMLFormat();
			case 11:
				return Base64.toBase64( (byte[])object );
			case 12:
				// Lower-case hex, e.g. { 0x0A, (byte)0xFF } gives "0aff".
				return HexFormat.of().formatHex( (byte[])object );
			default:
				return object.toString();
		}
	}

	private Object fromText( String text ) throws SchemaException
	{
		switch ( getIndex() )
		{
			case 0: return Integer.valueOf( text );
			case 1: return Long.valueOf( text );
			case 2: return Short.valueOf( text );
			case 3: return Byte.valueOf( text );
			case 4: return Float.valueOf( toJavaNumber( text ) );
			case 5: return Double.valueOf( toJavaNumber( text ) );
			// Only "true" and "1" are true. Anything else, "TRUE" included, reads as false without
			// an error.
			case 6: return Boolean.valueOf( text.equals( "true" ) || text.equals( "1" ) );
			// The cast keeps the low 16 bits, e.g. 65601 reads as 'A'.
			case 7: return Character.valueOf( (char)Integer.parseInt( text ) );
			case 8: return new BigDecimal( text );
			case 9: return new BigInteger( text );
			case 10: return getDatatypes().newXMLGregorianCalendar( text ).toGregorianCalendar().getTime();
			case 11: return Base64.fromBase64( text );
			// Index 12, hexBinary. Either case is accepted. An odd length or a non-hex character
			// throws IllegalArgumentException.
			default: return HexFormat.of().parseHex( text );
		}
	}

	private int getIndex() throws SchemaException
	{
		for ( int i=0; i<NAMES.length; i++ )
			if ( NAMES[ i ].equals( name ) )
				return i;

		// An unknown name fails only when a value is converted, not when the type is made.
		throw new SchemaException( "no standard simple type with name "+name );
	}

	/**
	 * Schema writes infinity as INF and -INF, java as Infinity and -Infinity.
	 */
	private static String toJavaNumber( String text )
	{
		// e.g. "INF" becomes "Infinity" and "-INF" becomes "-Infinity".
		return text.endsWith( "INF" ) ? text.substring( 0, text.length()-3 )+"Infinity" : text;
	}

	/**
	 * Synchronized so the factory is made once, on first use, and shared.
	 */
	private static synchronized DatatypeFactory getDatatypes() throws SchemaException
	{
		try
		{
			if ( datatypes == null )
				datatypes = DatatypeFactory.newInstance();

			return datatypes;
		}
		catch ( DatatypeConfigurationException e )
		{
			throw new SchemaException( e.toString() );
		}
	}
}
