package electric.xml.io;

import electric.util.IQNamed;
import electric.util.JavaNames;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes the structure of an object that can be written to and read from XML.
 * <p>
 * Subclasses must implement:
 * <ul>
 * <li><b>void writeObject( IWriter writer, Object object )</b> - writes the data of an
 * object to xml.
 * <li><b>void readObject( IReader reader, Value value )</b> - reads a value from xml.
 * </ul>
 * <p>
 * Optionally they override <b>writeSchema</b> and <b>readSchema</b> to write and read
 * the schema definition of the type, and <b>addDependencies</b> to report the types
 * this type points to.
 */
public abstract class Type implements IQNamed, Cloneable
{
    /** Log event for exceptions */  
    protected final static long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    // the schema this type is associated with
    protected Schema schema;

    // name of the type (located within the specified namespace)
    protected String name;

    // name of the java class, may not be mapped to an actual java class
    protected String javaName;

    // java java class (lazy), may be null
    protected Class javaClass;

    // inhibit this type from being written
    protected boolean inhibit;

    // if true, this type is dominant over other types of the same Java name
    protected boolean dominant;

    /**
     * Constructs a new Type with the specified name and namespace.
     *
     * @param schema    schema describing this type
     * @param name      name of the type within the targetNamespace of the schema.
     * @param javaClass java class associated with this type.
     */
    public Type( Schema schema, String name, Class javaClass )
    {
        this.schema = schema;
        this.name = name;
        // setJavaClass also derives javaName; a null class leaves javaName null.
        setJavaClass( javaClass );
    }

    /**
     * Constructs an empty type.
     */
    public Type()
    {
    }

    /**
     * Sets the schema of the type, removing the type from its previous schema.
     *
     * @param schema schema describe the structure of the xml document.
     */
    public void setSchema( Schema schema )
    {
        // The type leaves its old schema before joining the new one, so it is listed in only one.
        // Only a named type is listed, as map files register each listed type by its name. The
        // new schema must be non-null.
        if ( this.schema != null )
            this.schema.removeSchemaType( this );
        
        if ( name != null )
            schema.addSchemaType( this );
        this.schema = schema;
    }

    /**
     * Gets the description of the structure represented by the type.
     *
     * @return schema describing the structure of the type
     */
    public Schema getSchema()
    {
        return schema;
    }

    /**
     * Sets the namespaces of the schema of this type.
     *
     * @param namespaces namespaces associated with this type.
     */
    public void setNamespaces( Namespaces namespaces )
    {
        // These accessors delegate to schema. After the no-arg constructor, schema stays null
        // until setSchema is called.
        schema.setNamespaces( namespaces );
    }

    /**
     * Gets the namespaces associated with the type.
     *
     * @return namespaces associated with the type.
     */
    public Namespaces getNamespaces()
    {
        return schema.getNamespaces();
    }

    /**
     * Gets the namespace associated with the type.
     *
     * @return namespace associated with the type.
     */
    public String getNamespace()
    {
        return schema.getTargetNamespace();
    }


    /**
     * Gets the name of the type.
     *
     * @return name of the type.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the type.
     *
     * @param name name of the type.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Gets the name associated with the type.
     *
     * @return  qname of the type.
     */
    public String getQName()
    {
        // Produces "namespace:name", which Namespaces.getTypeWithQName splits at the last colon,
        // so "urn:x:Foo" round-trips.
        return schema.getTargetNamespace()+":"+name;
    }

    /**
     * Gets the name of the java class that corresponds to this type.
     *
     * @return name of the java class
     */
    public String getJavaName()
        throws SchemaException
    {  
        return javaName;
    }

    /**
     * Sets the name of the java class associated with this type.
     *
     * @param classname name of the java class
     */
    public void setJavaName( String classname )
    { 
        javaName = classname;
    }

    /**
     * Gets the java class describe by the <code>getJavaName()</code>.
     *
     * @return Class corresponding to getJavaName().
     * @see #getJavaName()
     */
    public synchronized Class getJavaClass()
        throws SchemaException
    {
        // A loaded class is cached. On failure the field stays null, so each later call tries
        // again and logs again.
        if ( javaClass != null )
            return javaClass;

        try
        {
            // getJavaName is called rather than the field being read, so a subclass override
            // supplies the name.
            return javaClass = ClassLoaders.loadClass( getJavaName() );
        }
        catch ( ClassNotFoundException e )
        {
            Log.log( EXCEPTION_EVENT, "unable to load class for "+getJavaName(), e );
            return null;
        }
    }

    /**
     * Gets the java class describe by the <code>getJavaName()</code> and throws a ClassNotFoundException
     * if it is not found.
     *
     * @return Class corresponding to getJavaName().
     * @exception ClassNotFoundException if the class could not be found.
     * @see #getJavaName()
     */
    public synchronized Class getJavaClassWithCheck()
        throws SchemaException, ClassNotFoundException
    {
        Class javaClass = getJavaClass();
        
        if ( javaClass != null )
            return javaClass;
        else
            throw new ClassNotFoundException( "could not find class with name "+getJavaName() );
    }

    /**
     * Sets the java class used to describes this type.
     *
     * @param clazz java class of this type.
     */
    public void setJavaClass( Class clazz )
    {
        javaClass = clazz;
        javaName = clazz == null ? null : JavaNames.getJavaName( clazz );
    }
    
    /** 
     * Returns true if the type represents a standard object mapping, returns
     * false to indicate it is user object. This method returns false.
     *
     * @return true to indicate this type describes a standard type
     */
    public boolean isStandard()
    {
        return false;
    }
	
    /**
     * If an abstract type, do not write the <i>xsi::type</i> tag in the
     * document, and do not write a type attribute in the schema (replace
     * it with inhibit).
     */
    public boolean isInhibit()
    {
        return inhibit;
    }
    
    /** 
     * Sets the inhibit flag.
     * 
     * @param inhibit  set to inhibit this type
     */
    public void setInhibit( boolean inhibit )
    {
        this.inhibit = inhibit;
    }

    /**
     * Adds the types pointed to by this type.
     *
     * @param v  set of dependent types.
     */
    public void addDependencies( Vector v )
        throws SchemaException
    {
    }

    /**
     * Recursively adds set of all types pointed to by this type.
     *
     * @param ht  set of dependent types.
     */   
    public void addAllDependencies( Hashtable ht )
        throws SchemaException
    {
        // ht doubles as the visited set. A type already present is not expanded again, which ends
        // recursion on cyclic dependencies.
        if ( ht.get( this ) != null )
            return;
            
        ht.put( this, this ); // mark as visited so cycles terminate
        Vector deps = new Vector();
        
        // Only direct dependencies are gathered here, and each must be a Type or the cast below
        // fails.
        addDependencies( deps );
        
        Enumeration e = deps.elements();
        while ( e.hasMoreElements() )
            ((Type)e.nextElement()).addAllDependencies( ht );
    }

    /**
     * Returns whether the type is wrapped in any occurance of an element. Much like
     * reference semantics in Java, if a type appears multiple times in a document 
     * (remember every occurance in Java is a reference), then the type must be 
     * specified once at its definitive point and wrapped in a element. Types with
     * value semantics must be reside in and element every place that reside. So
     * for example, a string whose value is 'hello' only appears one time in a
     * document. Using the Java analogy, its value is 'hello' and is not a
     * reference.
     *
     * @return  true if the type should be wrapped by an element
     */
    public boolean isMultiReference()
    {
        return true;
    }

    /**
     * Returns true if the type uses the Schema element element (xs:element).
     *
     * @return true if the type deals with the Schema element
     */
    public boolean useSchemaElement()
    {
    	return false;
    }

    /**
     * Returns the schema element associated with the type. If the type
     * returns <code>true</code> for <code>useSchemaElement</code> then
     * it must also return the schema <code>SchemaElement</code> element.
     *
     * @return schema element associated with the type or null if type does
     *         not use a schema element.
     */
    public SchemaElement getSchemaElement()
        throws SchemaException
    {
    	return null;
    }

    /**
     * Writes the document definition into the specified element.
     *
     * @param      defn      element to write definition to
     * @exception  SchemaException If any problem writing data to xml tree
     */
    public void writeSchema( Element defn )
        throws SchemaException
    {
    }

    /**
     * The registry flag is ignored by default; subclasses may override this to use it.
     */
    public void writeSchema( Element defn, boolean registry )
        throws SchemaException
    {
        writeSchema( defn );
    }


    /**
     * Reads the document definition from the specified element.
     *
     * @param      defn      element that definition will be read from
     * @exception  SchemaException If any problem reading data from xml tree
     */
    public void readSchema( Element defn )
        throws SchemaException
    {
    }

    public void appendSchema( Element definition, boolean registry )
        throws SchemaException
    {
        // Finds an existing schema element for this target namespace anywhere in the document, so
        // types of one namespace share one schema element.
        XPath xpath = new XPath( "//schema[@targetNamespace='"+getNamespace()+"']" );
        Element schema = definition.getRoot().getElement( xpath );

        if ( schema == null )
        {
            schema = definition.addElement();
            // The schema version becomes the default namespace, so the unprefixed "schema" element
            // lands in it.
            schema.setNamespace( "", this.schema.getVersion() );
            schema.setAttribute( "targetNamespace", getNamespace() );
            schema.setName( "schema" );
        }

        writeSchema( schema, registry );
    }


    public void writeJava( PrintWriter out )
        throws SchemaException
    {
    }


    public String getName( Element context )
    {
        return getName( schema.getTargetNamespace(), name, context );
    }
    
    public String getName( Element context, Class type )
        throws SchemaException
    {
        // Resolving through Namespaces may create and register a type for the class.
        return getType( type ).getName( context );
    }
    
    public static String getName( String namespace, String name, Element context )
    {
        // A namespace equal to the context's default namespace needs no prefix; otherwise an
        // in-scope prefix is reused.
        if ( namespace.equals( context.getNamespace( "" ) ) )
            return name;
        
        String prefix = context.getNamespacePrefix( namespace );
        if ( prefix == null )
        {
            Element root = context.getRoot();
            // With no prefix bound, one is declared on the root as "ns" plus the attribute count,
            // e.g. 2 attributes give "ns2:Foo"; a number whose prefix is already bound is passed by.
            int count = root.getAttributeObjects().size();
            while ( context.getNamespace( "ns"+count ) != null )
                count++;

            prefix = "ns"+count;
            root.setNamespace( prefix, namespace );
        }

        return prefix+":"+name;
    }
    
    /**
     * During type lookup by Java class, mapping types and generated types
     * occur first, during dynamically generated types the conflict can occur.
     * 
     * To remedy this potential problem, types which are important for lookup by
     * Java class should be set to dominant.
     * 
     * @return dominant state of the type
     */
    public boolean isDominant()
    {
        return dominant;
    }
    
    /**
     * During type lookup by Java class, mapping types and generated types
     * occur first, during dynamically generated types the conflict can occur.
     * 
     * To remedy this potential problem, types which are important for lookup by
     * Java class should be set to dominant.
     * 
     * @param dominant dominant state of the type
     */
    public void setDominant( boolean dominant )
    {
        this.dominant = dominant;
    }

    /**
     * Gets the type for the specified class.
     */
    public Type getType( Class clazz )
        throws SchemaException
    {
        // Requires the schema to have its Namespaces set, and may add a new type to them.
        return schema.getNamespaces().getTypeForJavaClass( clazz );
    }

    /**
     * Gets the runtime type of the speficied value.
     */
    public Type getRuntimeType( Object value, Namespaces namespaces )
        throws SchemaException
    {
        // This returns the declared type; subclasses override it to choose a type from the value.
        return this;
    }

    public abstract void writeObject( IWriter writer, Object object )
        throws IOException;

    public abstract void readObject( IReader reader, Value value )
        throws IOException;
        
    public void writeType( IWriter writer )
		throws IOException
	{
	    writer.writeType( this );
	}
    
    static Type clone( Type type )
    {
        try
        {
            // Type implements Cloneable, so the catch is reached only when a subclass's clone
            // throws.
            return (Type)type.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            return null;
        }
    }
}
