package electric.xml.io.serialize;

import electric.xml.Element;
import electric.xml.io.ISerializable;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.Serializable;

/**
 * Makes a SerializeType for each ISerializable class and, when java serialization is on by
 * default, for each Serializable class too. Named types are left to the other factories.
 */
public final class SerializeTypeFactory implements ITypeFactory
{
	/**
	 * Static, so it holds for every factory and namespace set. It is off until set.
	 */
	private static boolean useJavaSerialization;

	public static void setUseJavaSerialization( boolean flag )
	{
		useJavaSerialization = flag;
	}

	public Type newType( Namespaces namespaces, Class javaClass )
		throws SchemaException
	{
		// ISerializable classes always get a SerializeType. Plain Serializable classes get one
		// only while the flag is on. The type is named by the java class name in the tme
		// namespace.
		if ( ISerializable.class.isAssignableFrom( javaClass ) || (useJavaSerialization && Serializable.class.isAssignableFrom( javaClass )) )
			return new SerializeType( namespaces, SchemaProperties.getTmeNamespace(), javaClass.getName(), javaClass );

		return null;
	}

	public Type newType( Namespaces namespaces, String namespace, String name )
		throws SchemaException
	{
		// No type is made from a name, so lookups by name fall to other factories.
		return null;
	}

	public Type newType( Namespaces namespaces, String namespace, String name, Element xsd )
		throws SchemaException
	{
		return null;
	}
}
