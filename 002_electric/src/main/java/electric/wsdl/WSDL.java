package electric.wsdl;

import electric.holder.Holders;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IQNamed;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.loader.ResourceLoaders;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A WSDL provides access to the types, operations and endpoints associated with a web
 * service. It is an XML namespace that contains a collection of 
 * SOAP operations. It also contains endpoints that indicate where these operations
 * should be invoked. 
 */

public final class WSDL implements IWSDLConstants {
    

    
/////////////////////////////////////////////////////////////////////////
//
    
    public static void startup(){
        // Registers soap as a protocol to publish. Calling this again has no effect because
        // addProtocol skips duplicates.
        addProtocol( "soap" );
    }
    

/////////////////////////////////////////////////////////////////////////
//
    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    // map between proctocol and IWSDLFactory instances
    private static final Hashtable protocolToFactory = new Hashtable();
    
    // the factoy to used when no factory can be found for a particular protocol 
    private static final WSDLFactory defaultFactory = new WSDLFactory();
    
    // array of protocols to generate
    private static String[] protocols = new String[0];
    

    // the path of this wsdl
    private String path;    
    
    // the name of this wsdl
    private String name; 
    
    // the targetNamespace that this wsdl belongs to
    private String targetNamespace; 
    
    // the API namespace for this documnet
    private Namespaces namespaces;
    
    // the document that represents this wsdl
    private Document document;

    // the tModel for this WSDL
    private String tModel;
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    // declare fields for items that can appear in a WSDL namespace
    static Class schemaElementClass; 
    static Class messageClass; 
    static Class portTypeClass; 
    static Class bindingClass; 
    static Class serviceClass; 
    static Class typeClass; 

    static {
        Product.startup();
    }


///////////////////////////////////////////////////////////////////////////
//
   
    
    /**
     * Constructs a WSDL object by parsing the wsdl file pointed
     * to by the path
     */

    public WSDL( String path, Context context, Class classes[] ) 
        throws IOException, 
               ParseException, 
               ClassNotFoundException, 
               WSDLException 
    {
        this.path = path;
        
        // load the document
        Document doc = new Document( ResourceLoaders.loadResource( path, context ) );
        
        // process wsdl
        Element root = doc.getRoot();
        name = root.getAttributeValue( "name" );

        // get the target namespace
        targetNamespace = root.getAttributeValue( "targetNamespace" );
        // A wsdl without a targetNamespace is rejected here, since unqualified names are looked up
        // in that namespace.
        if ( targetNamespace == null )
            throw new WSDLException( "missing targetNamespace" );
            
        // what schema are we using?
        namespaces = new Namespaces( getVersion(root) );
        
        // The namespaces must exist before parsing, because every parsed item is added to them.
        parseWSDL( path, root, context );
    }    
    
    
    /**
     * generates a WSDL from java method signatures
     */
    
    public WSDL( String name, String targetNamespace, XURL urls[], String serviceName, Context context, Method methods[] ) 
        throws WSDLException, SchemaException 
    {
        this.name = name;
        this.targetNamespace = targetNamespace;

        // what schema are we using?
        namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
        
        // if there are no urls then don't create a service, but still create messages etc
        Service service = getService( urls, serviceName );
        
        // add dependencies
        addDependencies( methods, context );

        // add ports for each protocol
        for ( int j=0; j<protocols.length; j++ ) {
            
            // get protocol
            IWSDLFactory factory = getFactory( protocols[j] );

            // Every protocol in the protocol list needs a registered factory, because the result
            // of getFactory is used here without a null check.
            factory.addPorts( this, service, name, methods, urls, context );
        }
    }    
    
    /**
     * generates a WSDL for a class or interface
     */
    
    public WSDL( String name, String targetNamespace, XURL urls[], String serviceName, Context context, Class cls, Class interfaces[] ) 
        throws WSDLException, SchemaException 
    {
        this.name = name;
        this.targetNamespace = targetNamespace;

        // what schema are we using?
        namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );

        // if there are no urls then don't create a service, but still create ports etc
        Service service = getService( urls, serviceName );
        
        // get methods implemented by class
        Method clsMethods[] = null;
        
        // With a class, only the given interfaces that the class actually implements are kept.
        // Without a class, the interfaces are used as passed, and all of their methods are
        // published.
        if ( cls != null ) {        
            // get array of all methods in declared class
            clsMethods = cls.getMethods();
        
            // get intersection with specified methods
            interfaces = Reflect.filter( Reflect.getInterfaces(cls), interfaces );
        }
        
        // for each interface
        for( int i=0; i<interfaces.length; i++ ) {

            // the methods for which we are going to generate wsdl
            Method methods[];            
            Class interfce = null;

            if ( cls != null ) {                
                // get methods that are implemented by interface and class
                methods =  Reflect.getMethodsImplementedBy( clsMethods, new Class []{interfaces[i]} );
            }
            
            else {
                // get array of all methods in declared interface
                methods = interfaces[i].getMethods();
            }
                
                        
            // add dependencies                    
            addDependencies( methods, context );
    
            // add ports for each protocol
            for ( int j=0; j<protocols.length; j++ ) {
                
                // get protocol
                IWSDLFactory factory = getFactory( protocols[j] );

                // Each interface gets its own ports, named after the interface's local Java name
                // rather than after the wsdl name.
                factory.addPorts( this, service, Strings.getLocalJavaName(interfaces[i].getName()), methods, urls, context );
            }            
        }
    }    

   
    
///////////////////////////////////////////////////////////////////////////
//    
    
    private Service getService( XURL urls[], String serviceName ) {
        
        // if there is no url then just return
        if ( urls.length == 0 ) 
            return null;
        
        path = urls[0].toString() + ".wsdl";
        Service service = new Service( this, targetNamespace, serviceName );
        namespaces.addItem( service ); 
        
        return service;
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    
    /**
     * finds the schema version for a particular element
     */
    
    public String getVersion( Element element ) {
        
        // Schema namespaces declared inside types are checked first. Within each step, the first
        // match in the order given by getXSDS wins.
        Parent types = element.getElement( "types" );
        String schemas[] = SchemaProperties.getXSDS();

        // look to see if there is an XSD imported as part of the types
        if ( types != null ) {
        
            for ( int i=0; i<schemas.length; i++ ) {
            
                if ( types.getElements( schemas[i], "schema" ).hasMoreElements() )
                    return schemas[i];
            }
        }
        
        // look for xsd as one of the attributes 
        Attributes attributes = element.getAttributeObjects();
        // Next, any attribute on the element whose value equals a known XSD namespace decides the
        // version, for example an xmlns declaration on the root.
        while( attributes.hasMoreElements() ) {
        
            Attribute attr = attributes.next();

            for ( int i=0; i<schemas.length; i++ ) {
            
                if ( attr.getValue().equals(schemas[i]) )
                    return schemas[i];
            }            
        }
        
        // use default version
        return SchemaProperties.getDefaultSchema();
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    private void parseWSDL( String wsdlPath, Element root, Context context ) throws ParseException, SchemaException, IOException, WSDLException {
        
        // get the target namspace
        String targetNamespace = root.getAttributeValue( "targetNamespace" );

        // import 
        Elements iter = root.getElements( "import" );
        while( iter.hasMoreElements() ) {
            
            Element importElement = iter.next();

            // get target namespace and location of imported item
            String importNamespace = importElement.getAttributeValue( "namespace" );
            String importLocation = importElement.getAttributeValue( "location" );

            // splice endpoint to target here if endpoint is relative
            if ( !XURL.hasProtocol(importLocation) ) 
                importLocation = Strings.splice( Strings.getEndpoint(wsdlPath), importLocation );            

            // parse the wsdl
            parseImport( importNamespace, importLocation, context );
        }
        
        // import types
        Parent types = root.getElement( "types" );        
        // The sections are read in a fixed order: imports, then types, messages, portTypes,
        // bindings and services. Each kind is therefore registered before the later kinds that
        // name it, for example portTypes before the bindings that use them.
        if ( types != null ) {
            Elements schemas = types.getElements( "schema" );
            while( schemas.hasMoreElements() ) {
                new Schema( namespaces, schemas.next() );            
            }            
        }

        // import messages
        iter = root.getElements( "message" );
        while( iter.hasMoreElements() )
            namespaces.addItem( new Message(this, targetNamespace, iter.next()) );

        // import portTypes
        iter = root.getElements( "portType" );
        while( iter.hasMoreElements() )
            namespaces.addItem( new PortType(this, targetNamespace, iter.next()) );

        // import bindings
        iter = root.getElements( "binding" );
        while( iter.hasMoreElements() )
            namespaces.addItem( newBinding(targetNamespace, iter.next()) );
            
        // import services
        iter = root.getElements( "service" );
        while( iter.hasMoreElements() )
            namespaces.addItem( new Service(this, targetNamespace, iter.next()) );
    }
    
    
    /**
     * parses the contents of an import element
     */
    
    private void parseImport( String targetNamespace, String location, Context context ) throws IOException, ParseException, WSDLException {
        
        // load the document
        Document doc = new Document( ResourceLoaders.loadResource( location, context ) );

        // get the root element
        Element root = doc.getRoot();

        // load based on type
        if ( root.getName().equals("definitions") ) 
            parseWSDL( location, root, context );
            
        else if ( root.getName().equals("schema") )
            new Schema( namespaces, root );
            
        else
            throw new WSDLException( "can only import <definitions> or <schema>" );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//

    /**
     * adds a WSDL factory for a protocol
     */
    
    public static void addFactory( String protocol, IWSDLFactory factory ) {
        protocolToFactory.put( protocol, factory );
    }
    
    /**
     * returns the WSDL factory for protocol
     */
    
    public static IWSDLFactory getFactory( String protocol ) {
        return (IWSDLFactory) protocolToFactory.get( protocol );
    }
    
    /**
     * removes the WSDL factory for a protocol
     */
    
    public static void removeFactory( String protocol ) {
        protocolToFactory.remove( protocol );
    }
    
    /**
     * sets the protocols that should be simultaneously published 
     */
    
    public static void setProtocols( String protocols[] ) {
        // This replaces the whole list and stores the caller's array itself. Later changes to that
        // array change which protocols are generated.
        WSDL.protocols = protocols;
    }
    
    /**
     * adds a protocol that should be published, if not already present
     */
    
    public static void addProtocol( String protocol ) {
        
        // This keeps the protocol list free of duplicates, so calling startup more than once does
        // not publish soap twice.
        if ( !ArrayUtil.contains(protocol,protocols) )
            protocols = (String[]) ArrayUtil.addElement( protocols, protocol );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    /**
     * adds any classes referenced by the method signature as dependencies
     * to this wsdl
     */
    
    private void addDependencies( Method methods[], Context context ) throws SchemaException {
        
        // a table used to prevent the same type being processed twice
        Hashtable hashtable = new Hashtable();        
        
        // One table is shared by the method types and the context includes, so a type reached from
        // both sides is walked only once. Each call to addDependencies starts with a fresh table,
        // so in the interface constructor a type is walked again for each interface.
        addDependenciesForMethods( hashtable, methods );
        addDependenciesForContext( hashtable, context );
    }
    
    
    /**
     * adds any classes referenced by the methods as dependencies to
     * this wsdl
     */

    private void addDependenciesForMethods( Hashtable hashtable, Method methods[] ) throws SchemaException {
        
        // for each method
        for ( int i=0; i<methods.length; i++ ) {
            
            // get the method
            Method method = methods[i];
            
            // if return type is not void then calculate dependencies for the type
            if ( method.getReturnType() != Void.TYPE )
                addDependencies( hashtable, getTypeForJavaClass(method.getReturnType()) );
            
            // for each parameter
            Class parms[] = method.getParameterTypes();
            for ( int j=0; j<parms.length; j++ ) 
                addDependencies( hashtable, getTypeForJavaClass(parms[j]) );
        }
    }
    
    /**
     * adds any xml mappings in context as dependencies to this wsdl
     */
    
    private void addDependenciesForContext( Hashtable hashtable, Context context ) throws SchemaException {
        
        // for each xml mapping add
        Enumeration iterator = context.getProperties( "xmlInclude" );
        while ( iterator.hasMoreElements() ) {

            // add dependencies for type
            try {
                String typeName = (String) iterator.nextElement();
                addDependencies( hashtable, getTypeForJavaClass(ClassLoaders.loadClass(typeName)) );                
            }

            // if unable to find java class then log it and continue
            catch ( ClassNotFoundException e ) {
                if ( Log.isLogging( EXCEPTION_EVENT ) )
                    Log.log( EXCEPTION_EVENT, "unable to find java class", e );
            }
        }
    }
    
    
    /**
     * adds dependencies for the type to this interface
     */

    void addDependencies( Hashtable hashtable, Type type ) throws SchemaException {
        
        // if type has already been processed then there is no need to
        // do it again.        
        if ( hashtable.get(type) != null )                
            return;
        
        // The type is recorded before its dependencies are walked. This lets a type that refers
        // back to itself, directly or through others, end the recursion instead of looping. Types
        // are matched by the Type's own equals and hashCode.
        hashtable.put( type, type );
        
        // get dependencies
        Vector dependencies = new Vector();
        type.addDependencies( dependencies );
        
        // add dependencies
        Enumeration iter = dependencies.elements();
        while ( iter.hasMoreElements() )
            addDependencies( hashtable,(Type) iter.nextElement() );
    }
    
    
    
///////////////////////////////////////////////////////////////////////////
//
	
	/**
	 * returns a Type for the specified java class
	 */
	
	public Type getTypeForJavaClass( Class cls ) throws SchemaException {
        
        // if cls is of type holder, we deal with inner class
        if ( Holders.isHolder(cls) ) {
            try { 
                // A holder parameter is described by the type of its held field. If that field
                // cannot be read, the failure is only logged and the holder class itself is mapped
                // instead.
                cls = Holders.getField(cls).getType();
            }
            catch ( Exception e ) {
                if ( Log.isLogging( EXCEPTION_EVENT ) )
                    Log.log( EXCEPTION_EVENT, e );
            }
        }
        
		return namespaces.getTypeForJavaClass( cls );
	}
	
	
    /**
     * gets the type with the specified name, qualified or in targetnamespace
     */

    public Type getType( String name ) throws SchemaException {
        
        // A colon marks a qualified name that carries its own prefix. Any other name is looked up
        // in this wsdl's targetNamespace.
        if ( name.indexOf(':') != -1 ) 
            return namespaces.getTypeWithQName( name );
            
        return namespaces.getTypeWithName( targetNamespace, name );
    }
    
    
    /**
     * gets the item with the specified name in targetnamespace
     */
    
    public IQNamed getNamed( String name, Class cls ) throws SchemaException {
        
        // This uses the same rule as getType: a qualified name is looked up by its prefix, and a
        // plain name in the targetNamespace.
        if ( name.indexOf(':') != -1 ) 
            return namespaces.getItem( name, cls );
            
        return namespaces.getItem( targetNamespace, name, cls );
    }
    
    
    /**
     * gets the element with the specified name in targetnamespace
     */
    
    public SchemaElement getElement( String name ) throws SchemaException {

        SchemaElement element; 
        
        if ( name.indexOf(':') != -1 ) {
        
            element = (SchemaElement) namespaces.getItem( 
                name, 
                schemaElementClass != null ? schemaElementClass : 
                    (schemaElementClass = classForName("electric.xml.io.complex.SchemaElement")) 
            );
        }
        else { 
            element = (SchemaElement) namespaces.getItem( 
                targetNamespace, 
                name,
                schemaElementClass != null ? schemaElementClass : 
                    (schemaElementClass = classForName("electric.xml.io.complex.SchemaElement")) 
            );
        }

        return element;
    }
	
	
///////////////////////////////////////////////////////////////////////////
//
    
    /**
     * returns the url of this wsdl
     */
    
	public String getPath() {
		return path;
	}
    

    /**
     * returns the api namespace for this wsdl
     */    
    
    public Namespaces getNamespaces() {
        return namespaces;
    }


	/**
	 * returns the name of this wsdl
	 */

	public String getName() {
		return name;
	}


	/**
	 * gets the targetNamespace for this document
	 */
	
	public String getTargetNamespace() {
		return targetNamespace;
	}


    /**
     * generates a target namespace given the application name and an optional context object
     */
    
    public static String getTargetNamespace( String name, Context context ) {
        
        // if target namespace is specified in context then just return it
        String target = (String) Context.getProperty( context, "targetNamespace" );
        if ( target != null )
            return target;
        
        // generate the namespace name from property targetNamespacePrefix + name          
        Context appContext = Context.application();
        String prefix = appContext.getStringProperty( "targetNamespacePrefix" );        
        
        return prefix + name + "/";
    }
    

	/**
	 * return the enpoints for the service
	 */

    public XURL[] getEndpoints() {
    
        // The array grows by one element for each port, so it ends with one endpoint per port
        // across all services, in service order.
        XURL endpoints[] = new XURL[0];                
        
        // for each service
        for ( Enumeration services = getServices(); services.hasMoreElements(); ) {
        
            // get service
            Service service = (Service) services.nextElement();

            // for each port            
            Port ports[] = service.getPorts();
            for ( int i=0; i<ports.length; i++ ) 
                endpoints = (XURL[]) ArrayUtil.addElement( endpoints, ports[i].getEndpoint() );
        }
        
        return endpoints;
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    /**
     * adds the item to the API
     */
    
    public void add( IQNamed item ) {
         namespaces.addItem( item );
    }
    
///////////////////////////////////////////////////////////////////////////
//
    
    /**
     * returns enumeration of messages
     */

    public Enumeration getMessages() {
        // The class object is loaded on first use and cached in a static field, and other getters
        // here use the same pattern. The check is not synchronized, but two threads racing here
        // both store the same Class object, so the race does no harm.
        return namespaces.getItems( messageClass != null ? messageClass : (messageClass = classForName("electric.wsdl.Message")) );
    }
    
    
    /**
     * gets message with the specified qualified name
     */
    
    public Message getMessage( String name ) throws SchemaException {
        return (Message) getNamed( name, messageClass != null ? messageClass : (messageClass = classForName("electric.wsdl.Message")) );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//

    /**
     * returns an enumeration of portTypes
     */

    public Enumeration getPortTypes() {
        return namespaces.getItems( portTypeClass != null ? portTypeClass : (portTypeClass = classForName("electric.wsdl.PortType")) );
    }
    
    
    /**
     * gets portType with the specified qualified name
     */
    
    public PortType getPortType( String name ) throws SchemaException {
        return (PortType) getNamed( name, portTypeClass != null ? portTypeClass : (portTypeClass = classForName("electric.wsdl.PortType")) );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//

    /**
     * returns an enumeration of bindings
     */
    
    public Enumeration getBindings() {
        return namespaces.getItems( bindingClass != null ? bindingClass : (bindingClass = classForName("electric.wsdl.Binding")) );
    }    
    
    /**
     * gets binding with the specified qualified name
     */
    
    public Binding getBinding( String name ) throws SchemaException {
        return (Binding) getNamed( name, bindingClass != null ? bindingClass : (bindingClass = classForName("electric.wsdl.Binding")) );
    }
    
    
    /**
     * returns an array of bindings that are an instance of bindingType
     */
    
    public Binding[] getBindings( Class bindingType ) {
        
        // Only items of the given binding kind are collected, and the array grows by one element
        // for each match.
        Binding bindings[] = new Binding[0];
        
        // for each binding if it is instance of binding type add it to array
        Enumeration iter = namespaces.getItems( bindingType );
        while ( iter.hasMoreElements() )
            bindings = (Binding[]) ArrayUtil.addElement( bindings, iter.nextElement() );
        
        return bindings;
    }
    
    
    /**
     * creates a new instance of Binding given an Element
     */
    
    public Binding newBinding( String targetNamespace, Element root ) throws WSDLException, SchemaException {
        
        Binding binding;
        
        // for each factory, create protocol specific Binding
        for ( Enumeration factories=protocolToFactory.elements(); factories.hasMoreElements(); ) {            
            // The first registered factory that returns a non-null binding wins. Hashtable
            // enumeration order is unspecified, so if two factories both accept the same element,
            // which one builds the binding is undefined. The default factory is used only when
            // every registered factory returns null.
            if ( (binding = ((IWSDLFactory) factories.nextElement()).newBinding( this, targetNamespace, root )) != null )
                return binding;
        }
        
        // use default factory to create binding
        return defaultFactory.newBinding( this, targetNamespace, root );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//

    /**
     * creates a new instance of Port
     */
    
    public Port newPort( Service service, Element root ) throws WSDLException, SchemaException {
        
        Port port;
        
        // for each factory, create protocol specific Port
        for ( Enumeration factories=protocolToFactory.elements(); factories.hasMoreElements(); ) {
            // Ports follow the same rule as bindings: the first non-null result from an unordered
            // set of factories wins, and otherwise the default factory builds the port.
            if ( (port = ((IWSDLFactory) factories.nextElement()).newPort( service, root )) != null )
                return port;
        }
        
        // use default factory to create port
        return defaultFactory.newPort( service, root );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//

    /**
     * gets enumerations of services
     */
    
    public Enumeration getServices() {
        return namespaces.getItems( serviceClass != null ? serviceClass : (serviceClass = classForName("electric.wsdl.Service")) );
    }
    
    
    /**
     * gets service with the specified qualified name
     */
    
    public Service getService( String name ) throws SchemaException {
        return (Service) getNamed( name, serviceClass != null ? serviceClass : (serviceClass = classForName("electric.wsdl.Service")) );
    }
    
    
///////////////////////////////////////////////////////////////////////////
//


    /**
     * String identifying a tModel that identifies this WSDL
     */
    
    public String getTModel() {
        return tModel;
    }
    
    public void setTModel( String tModel ) {
        this.tModel = tModel;
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
    /**
     * gets operations that are described by this instance of the WSDL API
     */
    
    public Operations getOperationsForBindingClass( Class bindingType ) {
        
        // loop through bindings and add operatons
        Operations operations = new Operations( this );
        // Operations from all bindings of the given kind are merged into one Operations object.
        Binding bindings[] = getBindings( bindingType );
        for ( int i=0; i<bindings.length; i++ ) {
            operations.addOperations( bindings[i].getOperations() );
        }
        
        return operations;
    }
    
    
///////////////////////////////////////////////////////////////////////////
//
    
	/**
	 * returns an enumeration of the types in this wsdl
	 */
	
	public Enumeration getTypes() {
        return namespaces.getItems( typeClass != null ? typeClass : (typeClass = classForName("electric.xml.io.Type")) );
	}	
    
    
    /**
     * gets types for all bindings in wsdl
     */

    public Enumeration getTypesForBindings( Class bindingType ) throws SchemaException {
        
        // table used to store types belonging to other bindings
        Hashtable otherTypes = new Hashtable();
        
        // table used to store types belonging to this web service        
        Hashtable typesTable = new Hashtable();
        
        // for each binding
        Enumeration bindings = getBindings();
        // Types used by a binding of the requested kind are included. Types used only by bindings
        // of other kinds are left out. A type used by both kinds is still included.
        while ( bindings.hasMoreElements() ) {
            Binding binding = (Binding) bindings.nextElement();
            
            // get types for the binding
            Enumeration types = binding.getTypes();
            while ( types.hasMoreElements() ) {
                Type type = (Type) types.nextElement();
                
                // do not include standard types
                if ( type.isStandard() )
                    continue;
                
                if ( bindingType.isInstance(binding) )
                    typesTable.put( type, Boolean.TRUE );
                else
                    otherTypes.put( type, Boolean.TRUE );
            }
        }
        
        // for each type
        Enumeration types = getTypes();
        // Types that no binding uses are included as well. The result is an unordered set of keys,
        // one per type.
        while ( types.hasMoreElements() ) { 
            Type type = (Type) types.nextElement();
            
            // do not include standard types
            if ( type.isStandard() )
                continue;
                
            // do not include types that have already been recorded
            if ( otherTypes.get(type) != null || typesTable.get(type) != null )
                continue;
            
            // associate type with current namespace
            typesTable.put( type, Boolean.TRUE );
        }
        
        return typesTable.keys();
    }
    
    	
/////////////////////////////////////////////////////////////////////////
//
	
    /**
     * returns the WSDL as a document, building it on the first call
     */
	
	public synchronized Document getDocument() throws SchemaException {

        // return the document if it has already been built
        if ( document != null )
            return document;
            
        // else create document
        document = new Document();
        document.addChild( new XMLDecl( "1.0", "UTF-8" ) );
        document.addChild( new Comment("generated by GLUE on "+new Date()) );
        
		Element parent = document.newRoot();

        // save name of the wsdl document		
		parent.setAttribute( "name", name );
        
        // save the target namespace
		parent.setAttribute( "targetNamespace", targetNamespace );
        
        // add namespaces
        parent.setNamespace( "tns", targetNamespace );
        parent.setNamespace( "soap", "http://schemas.xmlsoap.org/wsdl/soap/" );
        parent.setNamespace( "http", "http://schemas.xmlsoap.org/wsdl/http/" );
        parent.setNamespace( "mime", "http://schemas.xmlsoap.org/wsdl/mime/" );
        parent.setNamespace( "xsd", SchemaProperties.getDefaultSchema() );
        parent.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
        parent.setNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
        // Making WSDL the default namespace lets the generated elements be written without a
        // prefix.
        parent.setNamespace( "", "http://schemas.xmlsoap.org/wsdl/" );
        parent.setNamespace( "tme", SchemaProperties.getTmeNamespace() );
                        
		// The root is renamed only after its namespaces are declared, so the definitions element
		// is in the WSDL namespace declared just above.
		parent.setName( "definitions" );
        
        // create schema for all types defined by the API
        Element schema = parent.addElement( "types" );

        // write complex types
        for ( Enumeration types=namespaces.getItems( typeClass != null ? typeClass : (typeClass = classForName("electric.xml.io.Type")) ); types.hasMoreElements(); ) {
            
            Type type = (Type) types.nextElement();
        
            // do not include standard types
            if ( type.isStandard() )
                    continue;

            // Standard types are skipped because they are already defined by the XSD namespace and
            // need no local schema.
            type.appendSchema( schema, false );
        }
        
        // write elements 
        for ( Enumeration elements=namespaces.getItems( schemaElementClass != null ? schemaElementClass : (schemaElementClass = classForName("electric.xml.io.complex.SchemaElement")) ); elements.hasMoreElements(); ) {            
            ((SchemaElement)elements.nextElement()).appendSchema( schema, false );
        }
        
        // The types element is removed when no type or element wrote any schema, so the document
        // never holds an empty types section.
        if ( !schema.hasChildren() )
            schema.remove();
        
        
        // write messages
        for ( Enumeration messages=getMessages(); messages.hasMoreElements(); ) 
            ((Message)messages.nextElement()).writeWSDL( parent );
        
        // write portTypes
        for ( Enumeration portType=getPortTypes(); portType.hasMoreElements(); )
            ((PortType)portType.nextElement()).writeWSDL( parent ); 
        
        // write bindings
        for ( Enumeration bindings=getBindings(); bindings.hasMoreElements(); )
            ((Binding)bindings.nextElement()).writeWSDL( parent );
        
        // write services
        for ( Enumeration services=getServices(); services.hasMoreElements(); )
            ((Service)services.nextElement()).writeWSDL( parent );
            
        // return document
        return document;
	}    
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so that the getters
     * which cache class objects need no throws clause. Every name passed here is a class of this
     * library, so a failure means the class path is incomplete rather than that the input is bad.
     */
    static Class classForName( String name ) {
        try {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }


}
