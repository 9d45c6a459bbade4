package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Creates types on demand for Namespaces; a factory returns null for what is not its own.
 * Factories are named in config.xml, so they need a public no-arg constructor.
 */
public interface ITypeFactory
{
	/**
	 * Returns a type for the java class, or null.
	 */
	public Type newType( Namespaces namespaces, Class type ) throws SchemaException;

	/**
	 * Returns a type with the qualified name, or null.
	 */
	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException;

	/**
	 * Returns a type with the qualified name described by the schema element, or null.
	 */
	public Type newType( Namespaces namespaces, String namespace, String name, Element element ) throws SchemaException;
}
