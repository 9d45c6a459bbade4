package electric.xml.io.accessors;

import electric.util.Value;

/**
 * Reaches the object itself rather than a part of it, as for a parameter whose value is the
 * whole argument.
 */
public final class ObjectAccessor extends Accessor
{
	public ObjectAccessor( IAccessible accessible )
	{
		super( accessible, null );
	}

	public Object get( Object target )
	{
		return target;
	}

	public void set( Value target, Value value )
	{
		// Replaces the object held by target itself, rather than changing a part of it.
		target.setObject( value.getObject() );
	}
}
