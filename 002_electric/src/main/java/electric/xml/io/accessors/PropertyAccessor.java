/*
 * Reads and writes one value through a bean property's getter and setter, which are fixed when the
 * accessor is built. The schema annotation records the bean property's own name, which
 * UnboundAccessor later reads to bind again.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Reaches a value through the getter and setter of a bean property.
 */
public final class PropertyAccessor extends Accessor
{
	private BeanField property;

	public PropertyAccessor( IAccessible accessible, String name, BeanField property )
	{
		super( accessible, name );
		this.property = property;
		// Opening both methods once here lets each get and set invoke them directly.
		setAccessible( property.getter );
		setAccessible( property.setter );
	}

	public Object get( Object target )
		throws Exception
	{
		return property.getter.invoke( target, new Object[ 0 ] );
	}

	public void set( Value target, Value value )
		throws Exception
	{
		property.setter.invoke( target.getObject(), new Object[]{ value.getObject() } );
	}

	public void annotateSchema( Element element )
		throws SchemaException
	{
		// property.name, not the entry name, is recorded, since the two can differ.
		annotate( element, "property", property.name );
	}
}
