package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.complex.Sequence;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.mapping.MappingReader;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Hashtable;

/**
 * holds the mappings between java classes and schema types, and between java packages
 * and namespaces.  Reads in type mappings from map files.
 */
public final class Mappings implements ILoaderConstants{
    /**
     * Adding a mapping replaces this array rather than changing it in place. Access goes through
     * synchronized methods.
     */
    private static Mapping[] mappings = new Mapping[0];

    private final static Hashtable namespaceToPackage = new Hashtable();
    private final static Hashtable packageToNamespace = new Hashtable();
    private final static MappingReader mappingReader = new MappingReader();

    private static String namespacePrefix;
    private static String defaultPackage;

    private static boolean started = false;

    /**
     * starts the product and reads the mappings, only the first time it is called
     */
    public static synchronized void startup() throws ParseException,IOException {
        // started is set before any work, so if reading fails, later calls return at once and
        // never retry.
        if ( started )
            return;
            
       started = true;
        
        Product.startup();
        // mapClass(String, String) and getNamespace build names from namespacePrefix, so it is set
        // before mappings are read.
        namespacePrefix = SchemaProperties.getTmePackage();
        readMappings(); 
    }

    public static synchronized void clear() {
        if(Log.isLogging( MAPPING_EVENT )) {
            Log.log( MAPPING_EVENT, "clearing cached mappings" );
        }
        namespaceToPackage.clear();
        packageToNamespace.clear();
        defaultPackage = null;
        // The prefix is reloaded rather than nulled, so namespace building keeps working. started
        // is not reset, so startup() will not reread the maps.
        namespacePrefix = SchemaProperties.getTmePackage();
        mappings = new Mapping[ 0 ];

    }

    public static void readMappings() throws ParseException, IOException, SchemaException{
        String mappingFilename = Context.application().getStringProperty( "electric.mappings" );
        if ( mappingFilename != null )
            readMappings( mappingFilename );
        else{
            readMappings( DEFAULT_MAPPATH );
            // STANDARDMAP is the fallback only when no mappings exist after the default path. An
            // explicit electric.mappings file gets no fallback.
            if ( mappings.length == 0 )
                readMappings( STANDARDMAP );
        }
    }

    /**
     * reads the mappings from the given map file.
     */
    public static void readMappings( String filename ) throws ParseException, IOException, SchemaException{
	mappingReader.readMappings( filename );
    }

    /** reads the mappings defined in the given document */
    public static void readMapping( Document document ) throws SchemaException{
        mappingReader.readMapping( document );
    }

    public static void mapClass( Class javaClass, Class type ){
	mapClass( javaClass.getName(), type.getName() );
    }

    public static void mapClass( String javaClassName, String type ){
	String packageName = Strings.getJavaPackage( javaClassName );
	String className = Strings.getLocalJavaName( javaClassName );
	// For example, with prefix P, "a.b.Foo" maps to namespace P + "a.b/" and name "Foo". A class
	// with no package gets the bare prefix.
	if ( packageName == null )
	    mapClass( javaClassName, namespacePrefix, className, type );
	else
	    mapClass( javaClassName, namespacePrefix + packageName + "/", className, type );
    }

    public static void mapClass( Class javaClass, String namespace, String name, Class typeClass ){
        mapClass( javaClass.getName(), namespace, name, typeClass.getName() );
    }

    public static void mapClass( String javaClassName, String namespace, String name, String type ){
	mapClass( javaClassName, namespace, name, type, true );
    }

    public static void mapClass( String javaClassName, String namespace, String name, String type, boolean dominant ){
	addMapping( new Mapping( javaClassName, namespace, name, type, dominant ) );
    }

    public static synchronized void addMapping( Mapping mapping ){
	mappings = (Mapping[])ArrayUtil.insertElement( mappings, mapping );
    }

    public static synchronized Mapping getMapping( String namespace, String name ){
	for( int i=0; i<mappings.length; i++ ){
	    if ( mappings[i].getNamespace().equals( namespace ) && mappings[i].getName().equals( name ) )
		return mappings[i];
	}
	return null;
    }

    /**
     * A dominant match wins at once. Otherwise the first non-dominant match in array order is
     * returned, or null if none match.
     */
    public static synchronized Mapping getMapping( String javaClassName ){
	Mapping nonDominantMapping = null;
	for( int i=0; i<mappings.length; i++ ){
	    if ( javaClassName.equals( mappings[i].getJavaName() ) ){
		if ( mappings[i].isDominant() )
		    return mappings[i];
		if ( nonDominantMapping == null )
		    nonDominantMapping = mappings[i];
	    }
	}
	return nonDominantMapping;
    }

    //
    // mapping to/from java package to namespace
    //

    /**
     * maps a java package name (or full class name) to a namespace string
     */
    public static synchronized void mapPackage( String javaName, String namespace ){
	// Both directions are stored. Remapping a namespace leaves the earlier reverse entry, and
	// Hashtable rejects null for either argument.
	namespaceToPackage.put( namespace, javaName );
	packageToNamespace.put( javaName, namespace );
    }

    public static void setDefaultPackage( String packageName ){
	defaultPackage = packageName;
    }

    public static String getDefaultPackage(){
	return defaultPackage;
    }

    public static synchronized String getPackage( String namespace ){
	String packageName = (String)namespaceToPackage.get( namespace );
	if ( packageName != null )
	    return packageName;

	// A default package, once set, is returned for every namespace that has no explicit mapping.
	if ( defaultPackage != null )
	    return defaultPackage;

	// For example, with prefix P, namespace P + "a.b/" gives "a.b". The last character is always
	// dropped, whatever it is.
	if ( namespace.equals( namespacePrefix ) )
	    return null;
	else if ( namespace.startsWith( namespacePrefix ) )
	    return namespace.substring( namespacePrefix.length(), namespace.length()-1 );
	else
	    return null;
    }

    public static void setNamespacePrefix( String namespace ){
	namespacePrefix = namespace;
    }

    public static String getNamespacePrefix(){
	return namespacePrefix;
    }

    /**
     * resolves a Java Package name to the namespace string that represents it.
     * If the javaPackage is null, this method returns the namespacePrefix.
     * @param javaPackage java package name
     * @return namespace string
     */
    public static synchronized String getNamespace( String javaPackage ){
	if ( javaPackage == null )
	    return namespacePrefix;
	String namespace = (String)packageToNamespace.get( javaPackage );
	if ( namespace != null )
	    return namespace;

	// This is the inverse of getPackage: "a.b" becomes prefix + "a.b/".
	return namespacePrefix + javaPackage + "/";
    }

    /**
     * converts the namespace/local-name pair to a java name.  The java name is prefixed
     * with the package resolved for the namespace, if there is one.
     * @param namespace
     * @param schemaName
     *
     * @return new java class name
     */
    public static String getJavaName( String namespace, String schemaName ){
        String baseName = Strings.asJavaName( schemaName );
        String packageName = getPackage( namespace );

	if ( packageName == null )
	    return baseName;

	// For example, "a.b" plus a base name "Foo" gives "a.b.Foo".
	return packageName+"."+baseName;
    }

    public static void setDirectFieldAccess( boolean directFieldAccess ){
	Sequence.setDirectFieldAccess( directFieldAccess );
    }

    public static boolean getDirectFieldAccess(){
	return Sequence.getDirectFieldAccess();
    }

    static{
        // Loading the class starts the product. Exceptions are printed and swallowed so the class
        // still loads, and because started is already true there is no retry.
        try{
            startup();
        }catch( Exception exception ){
            exception.printStackTrace();
        }
    }
}
