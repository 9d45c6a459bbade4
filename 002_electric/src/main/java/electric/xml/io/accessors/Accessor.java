package electric.xml.io.accessors;

import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;

/**
 * Gets and sets one value of an object, such as a field or a bean property, on behalf of an
 * IAccessible.
 */
public abstract class Accessor
{
	protected IAccessible accessible;
	/**
	 * Null for an accessor of the whole object, as in ObjectAccessor.
	 */
	protected String name;

	public Accessor( IAccessible accessible, String name )
	{
		this.accessible = accessible;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the value held by the target object.
	 */
	public abstract Object get( Object target )
		throws Exception;

	/**
	 * Stores the value into the object held by target.
	 */
	public abstract void set( Value target, Value value )
		throws Exception;

	/**
	 * Writes the Java declaration of the value: a public field named after it.
	 */
	public void writeJava( PrintWriter out )
		throws SchemaException
	{
		// The type comes from the accessible, and the field name comes from Strings.asJavaName of
		// the entry name.
		out.println( "  public "+accessible.getAccessibleJavaName()+" "+Strings.asJavaName( name )+";" );
	}

	/**
	 * Records on the schema definition how the value is reached; nothing by default.
	 */
	public void annotateSchema( Element element )
		throws SchemaException
	{
	}

	/**
	 * Sets the attribute with the given name in the map namespace of the schema.
	 */
	protected static void annotate( Element element, String name, String value )
	{
		// The attribute is placed in the map namespace, so mapping notes stay apart from the
		// schema's own attributes.
		element.setAttribute( Namespaces.getPrefix( element, SchemaProperties.getTmeMap(), "map" ), name, value );
	}

	/**
	 * Lets reflection reach a member that is not public, where the platform allows it. A member
	 * that stays out of reach fails later with an IllegalAccessException.
	 */
	protected static void setAccessible( AccessibleObject member )
	{
		// trySetAccessible returns false instead of throwing InaccessibleObjectException, so a
		// member that cannot be opened is left as it is.
		if ( Accessibility.canSetAccessible() )
			member.trySetAccessible();
	}
}
