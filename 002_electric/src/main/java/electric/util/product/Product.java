/*
 * Runs one-time platform startup. It stores the application path, loads config.xml from that
 * path's WEB-INF, creates the configurator class the document names, and checks the product info.
 * It then loads the application context properties and hands the document and config file path to
 * the configurator. The startup and state methods synchronize on the class, so a concurrent caller
 * waits for a running startup.
 */
package electric.util.product;

import electric.util.log.Log;
import electric.util.path.Paths;
import electric.xml.Document;

public class Product 
{
    /**
     * Event code looked up once when the class loads; it decides whether a startup failure is
     * logged before being rethrown.
     */
    private static final long STARTUP_EVENT   = Log.getCode("STARTUP");
    private static final long CONFIG_EVENT    = Log.getCode("CONFIG");
    
    private static boolean started = false; 
    /**
     * Created by startup from the class named in config.xml; stays null until startup has run.
     */
    private static IProductConfig productConfig;

    /**
     * Another thread waits here while startup is running, so it sees true only once the
     * configuration is loaded.
     */
    public static synchronized boolean isStarted()
    {
        return started;
    }
    
    public static synchronized void startup()
    {
        startup( null );
    }
    
    /**
     * The last argument to configure passes whether appPath was null, that is, whether paths fell
     * back to the defaults in Paths.
     */
    public static synchronized void startup( String appPath )
    {
        if ( started ) return;
        started = true;
        
        // Must come before the document load: with a null appPath, Paths.getWebInfPath reads this
        // stored value to decide between the app directory and the common one.
        Paths.setAppPath( appPath ); 
    
        try {
            Document document = ProductUtils.getConfigDocument(appPath);
            productConfig     = ProductUtils.getConfigurator(document);
            
            verifyProductInfo( productConfig, document );
        
            ProductUtils.loadAppContext(document);        
            productConfig.configure( document, Paths.getWebInfPath(appPath) + "config.xml", (appPath == null) );
        }
        catch ( Throwable t ) {
            
            if ( Log.isLogging(STARTUP_EVENT) ) {
                Log.log( STARTUP_EVENT, "exception while starting up platform", t );
            }
            // Every Throwable, errors included, is rethrown unchecked carrying only t.toString(),
            // so the full stack trace survives only in the log.
            throw new RuntimeException( t.toString() );
        }

    }
        
    
    private static boolean verifyProductInfo( IProductConfig productConfig, Document document )
    {
        ProductInfo productInfo = ProductInfoSerializer.readProductInfo(document);		
        return productConfig.getProductInfo().verify(productInfo);
    }
    
    /**
     * Uses the default location when nothing has started; startup checks the flag again itself, so
     * a race between the two calls still loads only once.
     */
    public static IProductConfig getProductConfig()
    {
        if ( !isStarted() ) {
            startup();
        }
           
        return productConfig;
    }

}
