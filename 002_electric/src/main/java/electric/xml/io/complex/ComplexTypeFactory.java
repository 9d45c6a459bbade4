/*
 * Builds ComplexType instances in three ways: from a Java class, whose package maps to a namespace
 * and whose simple name becomes the type name; from a parsed complexType element; or from a
 * namespace and name, by loading the matching class. The last two return null instead of throwing
 * when the input does not fit. Each new type gets its own Schema for its namespace.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

public final class ComplexTypeFactory implements ITypeFactory
{  
	public Type newType( Namespaces namespaces, Class javaClass )throws SchemaException
	{
		String namespace = Mappings.getNamespace( Strings.getJavaPackage( javaClass.getName()) );
		String name = Strings.getLocalJavaName( javaClass.getName() );
		Schema schema = new Schema( namespaces, namespace );		
		return new ComplexType( schema, name, javaClass );
	}
	
	public Type newType( Namespaces namespaces, String namespace, String name, Element parseData )throws SchemaException
	{
		if ( !parseData.getName().equals( "complexType" ))
			return null;
			
			 
		// A name passed in wins over the name attribute; an unnamed complexType with no name given
		// yields null.
		if ( name == null ){
			name = parseData.getAttributeValue( "name" );
		}
		
		if ( name != null ) {
			return new ComplexType( new Schema( namespaces, namespace ), name, parseData );
		}
		else {
			// invalid parseData, so does not return a type
			return null;
		}
	}
	
	public Type newType( Namespaces namespaces, String javaNamespace, String name )throws SchemaException
	{
		String pkg = Mappings.getPackage( javaNamespace );
		if ( pkg == null ){
			return null;
		}
		
		try {
			// For example, package a.b and name C load class a.b.C.
			return newType( namespaces, ClassLoaders.loadClass( pkg + "." + name ));
		}
		catch( ClassNotFoundException exception ){
			return null;
		}
	}
}
