/*
 * Helpers around the WEB-INF/config.xml document, used by Product.startup in order: load and parse
 * the file, create the configurator from the product element, then copy applicationContext entries
 * into the application context. They also write the document back to the current WEB-INF and build
 * a one-line product description from the configurator's product info.
 */
package electric.util.product;

import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.path.Paths;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

//################################################################################
//## software environment utility functions
//################################################################################

public class ProductUtils
{	
    private static final String copyright = "(c) 2001-2002 Sample Software Co";
        
    private static final String CONFIGXML = "config.xml";
    
    private static boolean verifyProductInfo( IProductConfig productConfig, Document document )
    {
        ProductInfo productInfo = ProductInfoSerializer.readProductInfo(document);
        return productConfig.getProductInfo().verify(productInfo);
    }   
    
    
    
    /**
     * A document with no applicationContext element under the root leaves the application context
     * untouched.
     */
    public static void loadAppContext( Document document )
    {
        Element applicationElement = document.getRoot().getElement( "applicationContext" );
        if ( applicationElement == null ) return;
        
        ContextUtil.populate( Context.application(), applicationElement );
    }
	
    /**
     * Reads the class name from the config value of product, loads it through ClassLoaders and
     * calls its no-argument constructor. A missing element or name gives ParseException, and a
     * class that is not an IProductConfig fails the cast.
     */
    public static IProductConfig getConfigurator( Document configDocument ) throws Exception
    {
        Element productElement = configDocument.getRoot().getElement("product");
        if ( productElement == null ) {
            throw new ParseException("product element is missing from config.xml. unable to start product" );
        }		
        
        String clazz = productElement.getString("config");
        if ( clazz == null ) {
            throw new ParseException( "missing configurator information. unable to find product configurator in config.xml" );
        }

        return (IProductConfig)ClassLoaders.loadClass( clazz ).newInstance();
    }

    /**
     * With a null path, Paths falls back to the stored app path, or to common/WEB-INF under the
     * electric home when none is stored.
     */
    public static IProductConfig getDefaultProductConfig() throws Exception
    {
        return getConfigurator( getConfigDocument(null) );
    }

    public static String getDescription( IProductConfig productConfig )
    {
        ProductInfo productInfo = productConfig.getProductInfo();
        
        StringBuffer description = new StringBuffer();
        
        description.append( productInfo.getName() ).append( ' ' );
        description.append( productInfo.getMajorVersion() ).append( '.' ).append( productInfo.getMinorVersion() );
        
        if ( productInfo.getPatchVersion() > 0 ) {
            description.append( '.' ).append( productInfo.getPatchVersion() );
        }
        
        description.append( ' ' ).append( copyright );

        String extra = productConfig.getExtraDescription();
        if ( extra != null ) {
            description.append( "\n"+extra);
        }
        
        return description.toString();
    }

    public static Document getConfigDocument() throws IOException, ParseException 
    {        
        return getConfigDocument( Paths.getAppPath() );
    }

    public static Document getConfigDocument( String appPath ) throws IOException, ParseException 
    {
        return getConfigDocument( appPath, 0 );
    }

    
    /**
     * Paths.getWebInfPath always ends in a separator, so appending config.xml gives a path such as
     * /app/WEB-INF/config.xml. The bytes are read through ClassLoaders with a file: prefix, a null
     * result becomes an IOException naming the path, and options go straight to the Document
     * parser.
     */
    public static Document getConfigDocument( String appPath, int options ) throws IOException, ParseException 
    {
        String path = Paths.getWebInfPath(appPath) + CONFIGXML;

        byte[] xml = ClassLoaders.loadResource( "file:/"+path );
        if ( xml == null ) {
            throw new IOException( "unable to load resource from " + path );
        }

        Document document = new Document( xml, options );

        return document;
    }
    
    /**
     * Writes to the WEB-INF of the stored app path, or the common one when none is stored. This
     * can differ from where the document was read if another appPath was passed to
     * getConfigDocument.
     */
    public static void saveConfigDocument( Document document ) throws IOException
    {   
        String webInfPath = Paths.getWebInfPath();
        String path = webInfPath + CONFIGXML;

        document.write( new File(path) );
    }
}
