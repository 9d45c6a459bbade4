package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.classloader.ClassLoaders;
import electric.util.product.Product;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeType;
import electric.xml.io.simple.AnyType;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Namespaces is a collection of XML items (mostly Type objects) for a given
 * schema version. Types are looked up by Java class or by qualified name; when
 * no cached type matches, the Mappings and the registered type factories are
 * consulted and the resulting type is added to the collection.
 * 
 * @see Type
 */
public final class Namespaces
{
    private static ITypeFactory[] typeFactories = new ITypeFactory[0];
    
    private String version;
    private IQNamed[] items = new IQNamed[0];
        
    
    private static final String[] simpleTypeNames = new String[]{ "int", "long", "float", "double", "byte", "base64Binary", "unsignedShort", "boolean", "string", "decimal", "integer", "dateTime", "hexBinary", "anyType", "anyURI" };

    static
    {
        Product.startup();
    }


    private Namespaces()
    {
    }
    
    /**
     * Constructs a Namespaces on the specified version of schema.
     *  
     * @param version  identifies the version of the XML schema
     */
    public Namespaces( String version )
    {
        this.version = version;
        
        // The array of anyType and the java.lang.Void serialize type go in through addItem, which
        // does no duplicate check. They come before the simple types in items and are not marked
        // dominant.
        addItem( new ArrayType( new AnyType() ) );
        // The Void class is resolved on first use and cached in the static field. Resolution
        // failure surfaces as NoClassDefFoundError.
        addItem( new SerializeType( null, SchemaProperties.getTmeNamespace(), "java", voidClass == null ? (voidClass=classForName("java.lang.Void")) : voidClass ) );
    
        try
        {
            initSimpleTypes();
        }
        catch ( SchemaException e )
        {
            // A SchemaException from simple type setup is rethrown unchecked with the version in
            // the message, so the constructor declares no checked exception.
            throw new IllegalArgumentException( "could not create Namespaces with a version "+version+".\n  exception thrown was "+e.toString() );
        }
    }

    /**
     * Gets the versionial namespace corresponding to the schema
     *   
     * @return  namespace of scheme that types are generated against
     */
    public String getVersion()
    {
        return version;
    }
    
    /**
     * Gets all Type objects contained in the namespaces
     * 
     * @return  array of Type objects
     */
    public IQNamed[] getItems()
    {
        // Not synchronized. This returns the array held in the field, so callers must not modify
        // its elements.
        return items;
    }

    /** 
     * Gets all the elements of the specified Type.
     *
     * @return a list of the elements of the indicated type. 
     */
    public synchronized Enumeration getItems( Class type )
    {
        Vector v = new Vector();

        for ( int i=0; i<items.length; i++ )
            if ( type.isInstance( items[i] ) )
                v.addElement( items[i] );

        return v.elements();
    }

    /** 
     * Adds the specified object as an XML item into the namespaces
     *
     * @param item  IQNamed object to add
     */
    public synchronized void addItem( IQNamed item )
    {
        items = (IQNamed[])ArrayUtil.addElement( items, item );
    }

    /** 
     * Gets an xml itemm by qname.
     *
     * @param qname  the name of the item in namespace:name format
     * @return  a schema type for the specified name
     */
    public IQNamed getItem( String qname, Class type )
        throws SchemaException
    {
        // Splits at the last colon so a namespace that itself contains colons stays whole, e.g.
        // "urn:a:b:int" gives namespace "urn:a:b" and name "int". A name with no colon yields null
        // rather than an exception.
        int colon = qname.lastIndexOf( ':' );

        if ( colon == -1 )
            return null;

        return getItem( qname.substring( 0, colon ), qname.substring( colon+1 ), type );
    }


    /** 
     * Gets an xml item by name.
     *
     * @param namespace the namespace of the item
     * @param name      the name of the item without the namespace/colon prefix
     * @return          a schema type for the specified name
     */
    public synchronized IQNamed getItem( String namespace, String name, Class type )
        throws SchemaException
    {
        // Namespace, name and class must all match. Unlike the type lookups, this never consults
        // Mappings or factories and throws rather than returning null.
        for ( int i=0; i<items.length; i++ )
        {
            IQNamed item = items[i];

            if ( namespace.equals( item.getNamespace() ) && name.equals( item.getName() ) && type.isInstance( item ) )
                return item;
        }

        throw new SchemaException( "could not find a "+type.getName()+" with qname "+namespace+":"+name );
    }

    /** 
     * Adds a Type to the Namespaces.
     *
     * @param typename  the name of the Type to add
     * @param classname a fully qualified classname of an existing Type class
     */
    public static void addType( Namespaces namespaces, String typename, String classname )
    {
        try
        {
            // The class must have a public constructor taking one String, the type name. Any
            // failure in loading, construction, the cast or setNamespaces leaves namespaces
            // unchanged and is not reported.
            Type type = ((Type)ClassLoaders.loadClass(classname).getConstructor( stringClass == null ? (stringClass=classForName("java.lang.String")) : stringClass ).newInstance( typename ));
            type.setNamespaces( namespaces );
            namespaces.addItem( type );
        }
        catch ( Exception e )
        {
        }
    }

    /** 
     * Gets a type for the specified Java Class.  
     * 
     * <ol>
     * <li>first, search the Namespaces for a Type bound to the class, preferring a dominant one.
     * <li>next, look in Mappings for a mapping that matches the class
     * <li>next, ask the registered type factories
     * <li>lastly, throw an SchemaException exception.
     * 
     * @param type  the class whose corresponding Type is to be retrieved
     * @return the Type object matching the java specified class
     * @exception SchemaException  if no Type can be found
     */
    public Type getTypeForJavaClass( Class type )
    	throws SchemaException
    {
        // A dominant match returns at once. Otherwise the earliest non-dominant match wins, so
        // simple types marked dominant in initSimpleTypes beat any earlier type bound to the same
        // class.
        Type firstMatch = null;

        IQNamed items[] = getItems();
        
        for ( int i=0; i<items.length; i++ )
        {
            IQNamed item = items[i];
            
            // getJavaClass returns null when the class cannot be loaded, so such items never
            // match. type must be non-null.
            if ( item instanceof Type && type.equals( ((Type)item).getJavaClass() ) ) 
            {
                if ( ((Type)item).isDominant() )
                    return (Type)item;

                if ( firstMatch == null )
                    firstMatch = (Type)item;
            }
        }

        if ( firstMatch != null )
            return firstMatch;
            
        
        Mapping mapping = Mappings.getMapping( type.getName() );
        if (  mapping != null )
        {
            // The mapping is found by class name, and setJavaClass then binds the exact class
            // passed in.
            Type atype =  mapping.newType( this );
            atype.setJavaClass( type );
            
            // addType may return an already cached type with the same namespace and name instead
            // of atype.
            return addType( atype );
        }
        
        // Factories are asked in registration order; the first non-null result is cached and
        // returned.
        for ( int i=0; i<typeFactories.length; i++ )
        {
        	Type atype = typeFactories[i].newType( this, type );
        	if ( atype != null )
        	    return addType( atype );
        }
    
        throw new SchemaException( "could not find XML type associated with "+type.getName() );    
    }

    /** 
     * Gets a type that matches the specified name. 
     * <ol>
     * <li>first, search the Namespaces for a Type with the name and return.
     * <li>next, look in Mappings for a mapping that matches the name
     * <li>lastly, throw an SchemaException exception.
     *
     * @param qname   the qualified name of the type
     * @return        a global type matching the specified name, or null if the name has no colon
     * @exception SchemaException  if no Type can be found
     */
    public Type getTypeWithQName( String qname )
    	throws SchemaException
    {
        int colon = qname.lastIndexOf( ':' );
        
        if ( colon == -1 )
            return null;
        
        return getTypeWithName( qname.substring( 0, colon ), qname.substring( colon+1 ) );
    }

    /** 
     * Gets a type that matches the specified name. 
     * <ol>
     * <li>first, search the Namespaces for a Type with the name and return.
     * <li>next, look in Mappings for a mapping that matches the name
     * <li>next, ask the registered type factories
     * <li>lastly, throw an SchemaException exception.
     *
     * @param namespace namespace part of the qualified name 
     * @param name local name part of the qualified name 
     * @return        a global type matching the specified name
     * @exception SchemaException  if no Type can be found
     */
    public Type getTypeWithName( String namespace, String name )
    	throws SchemaException
    {
        // Order is cache, then Mappings by namespace and name, then factories. A result from the
        // last two is cached, so later calls stop at the first step.
        Type type = getCachedType( namespace, name );
        if ( type != null )
            return type;
            
        Mapping mapping = Mappings.getMapping( namespace, name );
        if ( mapping != null )
        	return addType( mapping.newType( this ) );
        	
        for ( int i=0; i<typeFactories.length; i++ )
        {
            type = typeFactories[i].newType( this, namespace, name );
        	if ( type != null )
        	    return addType( type );
        }

        throw new SchemaException( "could not find a type with qname "+namespace+":"+name );
    }

    /** 
     * Gets a type that matches the specified qname, resolving its prefix
     * in the scope of the given element.
     *
     * @param element the element whose scope is used to find the qualified name.
     * @param qname the qualified name of the type
     * @return        a global type with the specified qname
     * @exception SchemaException  if no Type can be found
     */
    public Type getTypeWithQName( Element element, String qname )
        throws SchemaException
    {
        int colon = qname.lastIndexOf( ':' );

        // An unprefixed name resolves in the element's default namespace; without one, no lookup
        // is attempted.
        if ( colon == -1 )
        {
            String namespace = element.getNamespace( "" );
            if ( namespace != null )
                return getTypeWithName( namespace, qname );
            else
                throw new SchemaException( "could not find a type with qname "+qname );
        }

        String namespace = element.getNamespace( qname.substring( 0, colon ) );
        if ( namespace == null )
            throw new SchemaException( "could not find a type with qname "+qname );

        return getTypeWithName( namespace, qname.substring( colon+1 ) );
    }

    /** 
     * Gets a type with the specified schema by asking the registered type
     * factories; throws a SchemaException if none of them creates one.
     *
     * @param namespace  the namespace of the type
     * @param name       the name of the type
     * @param element    an xs:element describing the element associated with the schema type 
     * @return           a global type matching the specified schema
     * @exception SchemaException  if no Type can be found
     */
    public Type getTypeWithSchema( String namespace, String name, Element element )
        throws SchemaException
    {
        // The cache is not checked before the factories, but addType still returns a cached type
        // of the same qname in place of the new one.
        for ( int i=0; i<typeFactories.length; i++ )
        {
            Type type =  typeFactories[i].newType( this, namespace, name, element );
            if ( type != null )
                return addType( type );
        }

        throw new SchemaException( "could not find a type with qname "+namespace+":"+name );
    }

    private synchronized Type addType( Type type )
        throws SchemaException
    {
    	// Deduplicates by namespace and name: the first registered type wins and the incoming one
    	// is dropped.
    	Type global = getCachedType( type.getNamespace(), type.getName() );
    	if ( global != null )
    	    return global;
    	
        // Array component types are registered first so they precede the array in items. A
        // component that cannot be registered does not stop the array from being added.
        if ( type instanceof ArrayType )
        {
            try
            {
                addType( ((ArrayType)type).getComponentType() );
            }
            catch ( SchemaException e ) {}
        }
        
        items = (IQNamed[])ArrayUtil.addElement( items, type );
        
    	return type;
    }
    
    
    private String getNewName( String name )
        throws SchemaException
    {
        char lastChar = name.charAt( name.length()-1 );
        
        if ( lastChar == '9' )
            throw new SchemaException( "name clash algorithm cannot support more than 9 clashes" );

        if ( Character.isDigit( lastChar ) )
            return name.substring( 0, name.length()-1 )+(char)(lastChar+1);
        else
            return name+"1";
    }
    
    /** 
     * Gets the cached Type that matches the java name. 
     *
     * @param javaname  name of the java class
     * @return  a type with specified java class name, or null if none is cached
     */
    public Type getCachedTypeWithJavaName( String javaname )
    	throws SchemaException
    {
        IQNamed items[] = getItems();
        
        for ( int i=0; i<items.length; i++ )
        {
            IQNamed item = items[i];
            
            // Array types never match here. Returns null rather than throwing when nothing is
            // cached.
            if ( item instanceof Type && !(item instanceof ArrayType) && javaname.equals( ((Type)item).getJavaName() ) ) 
                return (Type)item;
        }
    	
    	return null;
    }

    private Type getCachedType( String namespace, String name )
    {
        IQNamed items[] = getItems();
        
        for ( int i=0; i<items.length; i++ )
        {
            IQNamed item = items[i];
            
            // Only Type items match; other IQNamed items with the same qname are ignored.
            if ( item instanceof Type && namespace.equals( item.getNamespace() ) && name.equals( item.getName() ) ) 
                return (Type)item;
        }
    	
    	return null;
    }
    
    
    public static String getPrefix( Element element, String namespace, String prefix )
    {
        String schemaPrefix = element.getNamespacePrefix( namespace );
        if ( schemaPrefix != null )
            return schemaPrefix;
        
        // No prefix is bound in scope, so the requested prefix is declared on the root, which
        // makes it visible throughout the document.
        element.getRoot().setNamespace( prefix, namespace );
        return prefix;
    }

    public static String getPrefix( Element element, String namespace )
    {
        String schemaPrefix = element.getNamespacePrefix( namespace );
        if ( schemaPrefix != null )
            return schemaPrefix;
        
        Element root = element.getRoot();
        // The generated prefix is "ns" followed by the root's attribute count, e.g. a root with 3
        // attributes gives "ns3".
        String prefix = "ns"+root.getAttributeObjects().size();
        root.setNamespace( prefix, namespace );
        return prefix;
    }

    /** 
     * Adds a TypeFactory into the Namespaces.
     *
     * @param factory   fully qualify name of the TypeFactory to add
     */
    public static synchronized void addTypeFactory( String factory )
    {
        try
        {
            // The class must implement ITypeFactory and have a public no-arg constructor. On
            // failure the trace is printed and nothing is registered.
            addTypeFactory( (ITypeFactory)ClassLoaders.loadClass( factory ).newInstance() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /** 
     * Adds a TypeFactory into the Namespaces.
     *
     * @param factory   TypeFactory to add
     */
    public static synchronized void addTypeFactory( ITypeFactory factory )
    {
        // Factories are static and shared by every Namespaces instance; they are consulted in this
        // order.
        typeFactories = (ITypeFactory[])ArrayUtil.addElement( typeFactories, factory );
    }
    
    
    private void initSimpleTypes()
        throws SchemaException
    {        
        Mapping mapping = null;
        
        for ( int i=0; i<simpleTypeNames.length; i++ )
        {
            // Simple types are looked up with the schema version as namespace. Names with no
            // mapping, or whose mapping makes no type, are skipped.
            mapping = Mappings.getMapping( version, simpleTypeNames[i] );
            if ( mapping != null )
            {
                Type type = mapping.newType( this );
                if ( type != null )
                {
                    type.setDominant( true ); // simple types win lookups by Java class
                    addType( type );
                }
            }
        }    
    }


    static Class voidClass;
    static Class stringClass;
    /**
     * Turns the checked ClassNotFoundException into an Error so the inline lazy lookups need no
     * try block.
     */
    static Class classForName( String classname )
    {
        try
        {
            return Class.forName( classname );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }    
}
