/*
 * Produces Restriction types from three sources: a Java class that EnumerationUtil accepts, a
 * named <simpleType> element with a <restriction> child, or a namespace and name that map back to
 * a Java enumeration class. Every other input yields null, except a <simpleType> without a
 * restriction, which throws.
 */
package electric.xml.io.simple;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

public final class SimpleTypeFactory implements ITypeFactory
{
	public Type newType( Namespaces namespaces, Class type ) throws SchemaException
	{
		if( EnumerationUtil.isEnumeration( type ))
		{
			// The namespace comes from the class's package via Mappings, and the type name is the
			// local class name.
			String namespace = Mappings.getNamespace( Strings.getJavaPackage( type.getName() ));
			String name = Strings.getLocalJavaName( type.getName() );
			
			return new Restriction( namespaces, namespace, name, type );
		}
		return null;
	}
	
	public Type newType( Namespaces namespaces, String namespace, String name, Element element ) throws SchemaException
	{
		if( !element.getName().equals( "simpleType" ))
			return null;
		// An explicit name wins; otherwise the name attribute is used, and an unnamed element
		// yields null.
		if( name == null )
			name = element.getAttributeValue( "name" );
		if( name == null )
			return null;
		if( element.getElement( "restriction" ) != null )
		{
			return new Restriction( namespaces, namespace, name, element );
		}
		else
			throw new SchemaException( "<simpleType> currently only supports <restriction>" );
	}
	
	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
	{
		if( namespace.startsWith( Mappings.getNamespacePrefix() ))
		{
			// The package is the text between the prefix and the final character, which is
			// dropped; for example, the prefix followed by "a.b" and one trailing character gives
			// "a.b".
			String javaPackage = namespace.substring( Mappings.getNamespacePrefix().length(), namespace.length()-1 );
			String className = javaPackage+"."+name;
			
			try
			{
				Class javaClass = ClassLoaders.loadClass( className );
				// Loaded classes that are not enumerations fall through to null.
				if( EnumerationUtil.isEnumeration( javaClass ))
					return newType( namespaces, javaClass );
					
			} 
			catch( ClassNotFoundException e )
			{
				// no such class, so no simple type for it
			}
		}
		// Reached for foreign namespaces, missing classes and non-enumeration classes alike.
		return null;	
	}
}
