package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Field;

/**
 * Reaches a value held in a field of the object, private or not. The field is looked up in the
 * accessible's class and its superclasses on first use.
 */
public final class FieldAccessor extends Accessor
{
	private Field field;

	public FieldAccessor( IAccessible accessible, String field )
	{
		super( accessible, field );
	}

	private synchronized Field getField()
		throws NoSuchFieldException, SchemaException
	{
		// The field is stored only after a successful lookup, so a NoSuchFieldException leaves it
		// null and the next call tries again.
		if ( field == null )
		{
			Field found = Reflect.getDeclaredField( accessible.getAccessibleJavaClass(), name );
			setAccessible( found );
			field = found;
		}

		return field;
	}

	public Object get( Object target )
		throws Exception
	{
		return getField().get( target );
	}

	public void set( Value target, Value value )
		throws Exception
	{
		// Field.set unwraps a boxed value when the field is primitive.
		getField().set( target.getObject(), value.getObject() );
	}

	public void annotateSchema( Element element )
		throws SchemaException
	{
		annotate( element, "field", name );
	}
}
