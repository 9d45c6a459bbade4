package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * The XML schema anyType, bound to java.lang.Object. A value is written with the type of its
 * runtime class, and read back by its xsi:type; an element without one reads as its text.
 */
public final class AnyType extends SimpleType
{
	/**
	 * Creates the anyType of the default schema; a map file entry then sets its schema.
	 */
	public AnyType()
	{
		// The schema is read at construction, so a later setDefaultSchema leaves this type
		// unchanged.
		super( SchemaProperties.getDefaultSchema(), "anyType", Object.class );
	}

	public boolean isStandard()
	{
		return true;
	}

	public boolean isMultiReference()
	{
		return false;
	}

	public Type getRuntimeType( Object value, Namespaces namespaces ) throws SchemaException
	{
		// The value must not be null. The type comes from its runtime class, not the declared one.
		return namespaces.getTypeForJavaClass( value.getClass() );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// For a plain Object this lookup gives anyType again.
		Type type = writer.getType( object.getClass() );

		// a plain Object has no content
		if ( type instanceof AnyType )
			return;

		// The xsi:type goes first, so a reader picks the type from it before reading the content.
		type.writeType( writer );
		type.writeObject( writer, object );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// Only the text is read, and it is null when the element has none.
		value.setObject( reader.readText() );
	}
}
