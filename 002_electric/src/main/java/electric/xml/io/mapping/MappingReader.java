/*
 * Drives mapping registration. Each path from a ';' list is routed by its form to the archive,
 * directory or single-file loader. Every resulting Document is then walked so that its root's
 * children register package, default-package, class and schema mappings through the static
 * Mappings calls. Children are handled in document order, which matters where a class mapping
 * falls back on a package namespace. The three loaders are created once per reader and reused.
 */
package electric.xml.io.mapping;

import electric.util.Strings;
import electric.util.io.FileUtil;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mapping;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.StringTokenizer;

public final class MappingReader implements ILoaderConstants 
{
    private DirectoryLoader directoryLoader;
    private JARLoader jarLoader;
    private FileLoader fileLoader;

    public MappingReader()
    {
        directoryLoader = new DirectoryLoader();
        jarLoader = new JARLoader();
        fileLoader = new FileLoader();
    }

    /**
     * reads mapping documents from each path in a ';' separated list.
     * @throws IOException if there is a problem reading from path.
     */
    public void readMappings( String mapPath ) throws ParseException, IOException
    {
        // StringTokenizer drops empty tokens, so "a;;b" reads a and then b. A SecurityException on
        // one path is ignored and the remaining paths continue. An IOException or ParseException
        // aborts every path after it.
        StringTokenizer tokenizer = new StringTokenizer( mapPath, ";" );
        while ( tokenizer.hasMoreTokens() )
        {
            String path = tokenizer.nextToken();
            try
            {
                read( path );

            }
            catch ( SecurityException e )
            {
                // unable to read path
            }

        }
    }

    /**
     * reads mapping documents from a jar, zip, directory or map file.
     * @throws IOException if there is a problem reading from path.
     */
    public void read( String path ) throws IOException, ParseException, SecurityException
    {
        if ( Log.isLogging( MAPPING_EVENT ) )
            Log.log( MAPPING_EVENT, "read mappings from path "+ path);

        Document[] docs = null;
        // The checks run in this order, so a directory whose name ends in .jar or .zip goes to the
        // archive loader. A path matching none of the forms leaves docs null.
        if ( path.toLowerCase().endsWith( JAR_EXT ) ||
             path.toLowerCase().endsWith( ZIP_EXT ) )
            docs = jarLoader.loadMappings( path );
        else if ( FileUtil.isDirectory( path ))
            docs = directoryLoader.loadMappings( path );
        else if ( path.toLowerCase().endsWith( MAP_EXT ) )
            docs = fileLoader.loadMappings( path );

        // docs is null when no form matched or when FileLoader could not find the file. The
        // archive and directory loaders return empty arrays instead, which simply skip the loop
        // below.
        if ( docs == null )
        {
            if ( Log.isLogging( MAPPING_EVENT ) )
                Log.log( MAPPING_EVENT, "no mappings could be loaded from path "+ path);
            return;
        }

        for( int i=0; i < docs.length; i++ )
            readMapping( docs[ i ] );
    }

    public void readMapping( Document doc ) throws SchemaException
    {
        if ( doc == null ) return;

        Element body = doc.getRoot();

        // Only direct children of the root are examined, and nested elements are left to each
        // handler.
        for( Elements e = body.getElements(); e.hasMoreElements(); )
        {
            Element child = e.next();
            if ( child.getName().equals( "package"))
                readPackageMapping( child );
            else if ( child.getName().equals( "default-package"))
                readDefaultPackageMapping( child );
            else if ( child.getName().equals( "class" ))
                readClassMapping( child );
            else if ( child.getName().equals( "schema"))
                readSchemaMappings( child );
            // else unknown element
        }
    }

    private void readPackageMapping( Element element )
    {
        String java = element.getAttributeValue( "java");
        String namespace = element.getAttributeValue( "namespace");

        Mappings.mapPackage( java, namespace );
    }

    private void readDefaultPackageMapping( Element element )
    {
        String java = element.getAttributeValue( "java");

        Mappings.setDefaultPackage( java );
    }

    private void readClassMapping( Element element )
    {
        String javaname = element.getAttributeValue( "java" );
        String name = element.getAttributeValue( "name" );
        String dominant = element.getAttributeValue( "dominant" );
        // The fallbacks are a name from Strings.getLocalJavaName of the java name, a namespace
        // from Mappings.getNamespace for the class's package as looked up at this point,
        // ComplexType as the type, and false as the fallback passed to Strings.getBoolean for
        // dominant.
        if ( name == null )
            name = Strings.getLocalJavaName( javaname );
        String namespace = element.getAttributeValue( "namespace" );
        if ( namespace == null )
            namespace = Mappings.getNamespace( Strings.getJavaPackage( javaname ));
        String typeName = element.getAttributeValue( "type");

        if ( typeName == null ) 
            typeName = ComplexType.class.getName();

        Mappings.mapClass( javaname, namespace, name, typeName, Strings.getBoolean( dominant, false));
    }

    /**
     * Static and synchronized, so schema element handling from any reader runs one at a time under
     * the class lock. Each type the schema reports is wrapped in its own Mapping and added.
     */
    private static synchronized void readSchemaMappings( Element element ) throws SchemaException
    {
        Schema schema = new Schema( element );
        Type[] types = schema.getSchemaTypes();
        for( int i=0; i < types.length; i++ )
        {
            Mappings.addMapping( new Mapping( types[i] ));
        }
    }

}
