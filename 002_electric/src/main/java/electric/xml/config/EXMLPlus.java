package electric.xml.config;

import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.encoding.Encodings;
import electric.util.log.ILogger;
import electric.util.log.Log;
import electric.util.log.WriterLogger;
import electric.util.product.IProductConfig;
import electric.util.product.ProductInfo;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.complex.Sequence;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeTypeFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Configures the EXMLPlus product.
 */
public final class EXMLPlus implements IProductConfig {
    
    private final static long ERROR_EVENT = Log.getCode( "ERROR" );
    
    protected final static String PRODUCTNAME = "Electric XML+";
    private final static int  PRODUCTID = 3, MAJOR_VERSION = 5, MINOR_VERSION = 1, PATCH_VERSION = 0;
    private final static ProductInfo PRODUCTINFO;

    static{
        PRODUCTINFO = new ProductInfo( PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION );
    }
    
    /**
     * Each row pairs two property names, and here both names in every row are the same.
     */
    private final static String[][] systemProps = new String [][] {
      { "electric.home", "electric.home" },

      // a list of loggers to start, comma or whitespace delimited
      { "electric.logging", "electric.logging" },

      { "electric.mappings", "electric.mappings" },

    };
    

    /**
     * Implementation of IProductConfig.configure() that does all the EXMLPlus product configuration.
     */
    public void configure( Document configDoc, String filename, boolean withGlobals ) throws Throwable {
        Element rootElem = configDoc.getRoot();
        // System properties are copied into the application context first because configureLogging
        // reads "electric.logging" from that context, and loading Mappings in cacheClasses reads
        // "electric.mappings".
        copySystemProperties();
        configureLogging( rootElem );
        configureXSDSchemas( rootElem );
        configureXMLEncodings( rootElem );
        configureXMLJavaMapping( rootElem );
        cacheClasses();
    }

    /**
     * Implementation of IProductConfig.getProductInfo() that returns the ProductInfo for EXMLPlus.
     */
    public ProductInfo getProductInfo() {
        return PRODUCTINFO;
    }

    /**
     * This config doesn't have any extra description text.
     * Implementation of IProductConfig.getExtraDescription().
     */
    public String getExtraDescription() {
        return null;
    }

    /**
     * Configure logging for EXMLPlus.  Start loggers enumerated by "log" elements, or
     * loggers enumerated in the electric.logging property delimited by commas or whitespace.
     */
    private void configureLogging( Element rootElem ) {
        // start loggers named in property
        String loggingProp = Context.application().getStringProperty( "electric.logging" );
        // When the electric.logging property is set, its loggers are started and the "log"
        // elements in the config file are ignored.
        if(loggingProp != null) {
            // Commas, spaces and tabs all separate names, and runs of separators give no empty
            // names. For example "a, b\tc" starts "a", "b" and "c".
            StringTokenizer st = new StringTokenizer( loggingProp, ", \t" );
            while(st.hasMoreTokens()) {
                Log.startLogging( st.nextToken() );
            }
        }
        // start loggers named in config file
        else {
            // start the loggers we're configured to run
            for( Elements logElems=rootElem.getElements("log"); logElems.hasMoreElements(); ) {
                Log.startLogging( logElems.next().getString() );
            }
        }

        // apply other logging configurations to the default logger
        ILogger logger = Log.getLogger( "default" );
        // The date/time, thread-name and file settings only apply when the default logger is a
        // WriterLogger. Otherwise they are skipped without any message.
        if(logger instanceof WriterLogger) {
            // is time/date supposed to be logged too?
            if(rootElem.hasElement("logDateTime") && rootElem.getBoolean("logDateTime")) {
                // get format if provided
                String format = rootElem.getString("logDateTimeFormat");
                ((WriterLogger)logger).logDateTime( format );
            }
            // is thread name supposed to be logged too?
            if(rootElem.hasElement("logThreadName") && rootElem.getBoolean("logThreadName")) {
                ((WriterLogger)logger).logThreadName( true );
            }
            // is the default logger to be redirected to a new file?
            if(rootElem.hasElement("logToFile")) {
                // FileWriter(String) overwrites an existing file. If opening it fails, the logger
                // keeps its current writer and the failure is reported only when ERROR events are
                // logged.
                try {
                    ((WriterLogger)logger).setWriter( new FileWriter(rootElem.getString("logToFile")) );
                } catch(IOException e) {
                    if(Log.isLogging(ERROR_EVENT)) Log.log( ERROR_EVENT, "unable to redirect logging to a file " +e.toString() );
                }
            }
        }
    }

    /**
     * Configure the XSD schemas that EXMLPlus knows about.
     */
    private void configureXSDSchemas( Element rootElem ) {
        Elements schemaElems = rootElem.getElements("xsdSchema");
        if(schemaElems.hasMoreElements()) {
            // The array is sized from size() before any element is consumed. The schema list is
            // replaced only when at least one xsdSchema element exists, so none leaves the current
            // list in place.
            String[] xsds = new String[schemaElems.size()];
            for(int i=0; i < xsds.length; i++) {
                xsds[i] = schemaElems.next().getString();
            }
            SchemaProperties.setXSDS( xsds );
        }
        // Runs whether or not a defaultXsdSchema element is present.
        SchemaProperties.setDefaultSchema( rootElem.getString("defaultXsdSchema") );
    }

    /**
     * Helper method for copying system property values from System.properties object into
     * the Context.application() directory.
     */
    private static void copySystemProperties() {
        ContextUtil.copySystemProperties( systemProps, Context.application() );
    }

    /**
     * Configure the encodings that EXMLPlus knows about.
     */
    private void configureXMLEncodings( Element rootElem ) {
        // initialize the encodings with those suggested by the system operator
        Elements elems = rootElem.getElements( "suggestedEncoding" );
        // With no suggestedEncoding elements this is a zero-length array, and
        // initSuggestedEncodings is still called with it.
        String[] encodings = new String[ elems.size() ];
        for(int i=0; i < encodings.length; i++) {
            encodings[i] = elems.next().getString();
        }
        String[] notSupported = Encodings.initSuggestedEncodings( encodings );

        // log any encodings that are not supported by this JVM
        if( Log.isLogging("COMMENT") ) {
            for(int i=0; i < notSupported.length; i++) {
                Log.log( "COMMENT", "Encoding " +notSupported[i]+ " not supported on this machine." );
            }
        }

        // add the encoding mappings that the system operator wants
        Elements mappings = rootElem.getElements( "encodingMapping" );
        while( mappings.hasMoreElements() ) {
            Element mappingElem = mappings.next();
            String javaEncoding = mappingElem.getString( "java" );
            // Argument order is the xml name, then the java name.
            Encodings.addBidirectionalEncoding( mappingElem.getString("xml"), javaEncoding );
        }
    }

    /**
     * Configure EXMLPlus class configuration options.
     */
    private void configureXMLJavaMapping( Element rootElem ) {
        // are we going to directly access fields, or always go through getter/setter methods?
        if( rootElem.hasElement("directFieldAccess") ) {
            // Each of these settings is changed only when its element is present. An absent
            // element leaves the current static value as it is.
            Sequence.setDirectFieldAccess(  rootElem.getBoolean("directFieldAccess")  );
        }
        // property suppression setting
        if( rootElem.hasElement("propertySuppression") ) {
            Sequence.setPropertySuppression(  rootElem.getBoolean("propertySuppression")  );
        }
        // what TypeFactories should be used
        for( Elements typeFactories=rootElem.getElements("typeFactory"); typeFactories.hasMoreElements(); ) {
            Namespaces.addTypeFactory( typeFactories.next().getString() );
        }
        // should Java Serialization be used by default?
        if( rootElem.hasElement("useJavaSerializationByDefault") ) {
            SerializeTypeFactory.setUseJavaSerialization( rootElem.getBoolean("useJavaSerializationByDefault") );
        }
        if( rootElem.hasElement("namespacePrefix") ) {
            SchemaProperties.setNamespaces( rootElem.getString("namespacePrefix") );
        }
    }

    /**
     * Cache classes used in EXMLPlus.
     */
    private void cacheClasses() {
        // Class.forName initializes electric.xml.io.Mappings, whose static block calls
        // Mappings.startup() and reads the map files. That is why this step runs last, after every
        // other setting has been applied. The loaded class is cached in a static field, so later
        // calls skip the lookup.
        Context.application().addProperty( "classes", mappingsClass==null ? (mappingsClass=classForName("electric.xml.io.Mappings")) : mappingsClass );
    }

    // cache for dynamically loaded Mappings class
    private static Class mappingsClass;
    
    // little helper method for getting class by classname
    static Class classForName( String className ) {
        try {
            return java.lang.Class.forName( className );
        } catch(java.lang.ClassNotFoundException cnf) {
            // Rethrows as an unchecked error so callers need not declare ClassNotFoundException.
            // The message keeps the class name.
            throw new NoClassDefFoundError( cnf.getMessage() );
        }
    }

}
