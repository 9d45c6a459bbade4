package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The XML schema string, bound to java.lang.String; standard.map also uses it for anyURI.
 */
public final class StringType extends SimpleType
{
	public StringType()
	{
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
		// toString, so any object bound to this type is written as its text.
		writer.writeText( object.toString() );
	}

	/**
	 * An element without text reads as the empty string.
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		// The text is not trimmed, so surrounding whitespace is kept, unlike StandardType.
		String text = reader.readText();
		value.setObject( text == null ? "" : text );
	}
}
