package electric.xml.io.accessors;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * Something whose value an Accessor reaches inside an object: a schema element or attribute,
 * or the content of a simple type.
 */
public interface IAccessible
{
	/**
	 * The type of the value, or null if it is not resolved yet.
	 */
	public Type getAccessibleType();

	/**
	 * The class of the objects that hold the value.
	 */
	public Class getAccessibleJavaClass()
		throws SchemaException;

	/**
	 * The Java name of the value's class, as generated code declares it.
	 */
	public String getAccessibleJavaName()
		throws SchemaException;
}
