/*
 * Links a Java class name to a named schema type and produces Type instances for that link. A
 * mapping either holds a prototype Type, which newType clones and rebinds to a schema or
 * namespaces, or holds a type class name, which newType loads and instantiates once and then
 * caches in the type field. Mappings uses isDominant to prefer one mapping when several share a
 * Java name.
 */
package electric.xml.io;

import electric.util.classloader.ClassLoaders;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

public final class Mapping{
    private String
	javaName,
	name,
	typeName;

    private Type
	type;

    private Schema
	schema;

    private boolean
	dominant;

    /**
     * Builds a Schema from the pathname and leaves type null, so the first newType call loads
     * typeName.
     */
    public Mapping( String javaName, String schemaPathname, String name, String typeName, boolean dominant ){
	this.javaName = javaName;

	schema = new Schema( schemaPathname );

	this.name = name;
	this.typeName = typeName;
	this.dominant = dominant;
    }

    public Mapping( String javaName, String schemaPathname, String name, Type type, boolean dominant ){
	this.javaName = javaName;

	schema = new Schema( schemaPathname );

	this.type = type;
	this.name = name;
	this.dominant = dominant;
    }

    public Mapping( String javaName, Schema schema, String name, Type type, boolean dominant ){
	this.javaName = javaName;

	this.schema = schema;

	this.type = type;
	this.name = name;
	this.dominant = dominant;
    }

    /**
     * javaName stays null if the Type cannot report one, and dominant stays false.
     */
    public Mapping( Type type ){
	try{
	    this.javaName = type.getJavaName();
	}catch( SchemaException exception ){
	}
	this.type = type;
	schema = type.getSchema();
	name = type.getName();
    }

    /**
     * The first load returns the cached instance itself, and later calls return clones of it. On
     * failure it prints the stack trace and returns null.
     */
    public Type newType( Schema schema ){
	if( type != null ){
	    Type theType = Type.clone( type );
	    theType.setSchema( schema );
	    return theType;
	}
	try{
	    type = (Type)ClassLoaders.loadClass( typeName, getClass().getClassLoader() ).newInstance();
	    type.setSchema( schema );
	    type.setName( name );
	    type.setJavaName( javaName );
	    type.setDominant( dominant );
	    return type;
	}catch( Exception e ){
	    e.printStackTrace();
	}
	return null;
    }

    public Type newType( Namespaces namespaces ){
	if( type != null ){
	    Type theType = Type.clone( type );
	    theType.setNamespaces( namespaces );
	    return theType;
	}
	try{
	    type = (Type)ClassLoaders.loadClass( typeName, getClass().getClassLoader() ).newInstance();
	    // The namespaces are set on this mapping's own schema before it is attached.
	    schema.setNamespaces( namespaces );
	    type.setSchema( schema );
	    type.setName( name );
	    type.setJavaName( javaName );
	    type.setDominant( dominant );
	    return type;
	}catch( Exception e ){
	    e.printStackTrace();
	}
	return null;
    }

    public boolean isDominant(){
	return dominant;
    }

    public String getJavaName(){
	return javaName;
    }

    public String getNamespace(){
	return schema.getTargetNamespace();
    }

    public String getName(){
	return name;
    }

    public Schema getSchema(){
	return schema;
    }
}
