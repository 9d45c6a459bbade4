package electric.xml.io.accessors;

import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

/**
 * The accessor of an entry read from a schema, whose class may not be loaded yet. On first use
 * it binds to the field or bean property the schema names in the map namespace; without such a
 * note, to the field named after the entry, or else the bean property of that name.
 */
public final class UnboundAccessor extends Accessor
{
	private String field;
	private String property;
	private Accessor accessor;

	public UnboundAccessor( IAccessible accessible, String name, Element xsd )
	{
		super( accessible, name );
		field = xsd.getAttributeValue( SchemaProperties.getTmeMap(), "field" );
		property = xsd.getAttributeValue( SchemaProperties.getTmeMap(), "property" );

		// Without a map note, the field name is derived from the entry name.
		if ( field == null && name != null )
			field = Strings.asJavaName( name );
	}

	private synchronized Accessor getAccessor()
		throws Exception
	{
		if ( accessor != null )
			return accessor;

		Class javaClass = accessible.getAccessibleJavaClass();

		if ( property == null )
		{
			try
			{
				// This only checks that the field exists; FieldAccessor looks it up again on first
				// use.
				Reflect.getDeclaredField( javaClass, field );
				return accessor = new FieldAccessor( accessible, field );
			}
			catch ( NoSuchFieldException exception )
			{
				// With no such field, the same name is tried as a bean property. It is kept so
				// that annotateSchema records a property.
				property = field;
			}
		}

		BeanField[] properties = BeanField.getBeanFields( javaClass );
		for ( int i = 0; i < properties.length; i++ )
			if ( properties[ i ].name.equals( property ) )
				return accessor = new PropertyAccessor( accessible, name, properties[ i ] );

		// Nothing is cached on failure, so each later get or set repeats the whole lookup.
		throw new NoSuchFieldException( "no field or property "+property+" in "+javaClass );
	}

	public Object get( Object target )
		throws Exception
	{
		return getAccessor().get( target );
	}

	public void set( Value target, Value value )
		throws Exception
	{
		getAccessor().set( target, value );
	}

	public void annotateSchema( Element element )
		throws SchemaException
	{
		// A set property means a bean property was named or found, so it is recorded instead of
		// the field.
		if ( property != null )
			annotate( element, "property", property );
		else if ( field != null )
			annotate( element, "field", field );
	}
}
