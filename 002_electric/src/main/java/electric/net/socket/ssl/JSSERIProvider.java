/*
 * Builds client and server SSL socket factories from an SSLContext whose key managers and trust
 * managers come from key stores found through the standard javax.net.ssl system properties.
 * initialize must run first: until it does, both getters return null. The key store path and the
 * trust store path are read again on each initialize, and a relative path is placed under
 * java.home. An unset password property falls back to DEFAULT_PASSWORD.
 */
package electric.net.socket.ssl;

import electric.util.Context;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Supports sun java secure socket extension's reference implementation for ssl.
 */

public class JSSERIProvider implements ISSLProvider
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
    /**
     * Used for both the key store and the trust store when their password properties are unset.
     */
    private static final String DEFAULT_PASSWORD = "changeit";

    private String trustStoreLocation;
    private String trustStorePassword;
    private String keyStoreLocation;
    private String keyStorePassword;
    /**
     * Both factories stay null until initialize succeeds, and are replaced on every later call.
     */
    private javax.net.ssl.SSLSocketFactory sslSocketFactory;
    private SSLServerSocketFactory sslServerSocketFactory;
    
	public JSSERIProvider()
	{
	}

    public void initialize() throws Exception
    {
    	try
    	{
    		initProvider();
    		
		    SecureRandom sr = new SecureRandom();
	
		    // The "SSL" protocol name is looked up through the installed security providers, so
		    // the protocol versions actually offered depend on the platform.
		    SSLContext sc = SSLContext.getInstance( "SSL" );
		    // Key managers supply this side's certificate and trust managers judge the peer's
		    // certificate; a null key manager array from getKeyManagers is passed through
		    // unchanged.
		    sc.init( getKeyManagers(), getTrustManagers(), sr );
    	    sslSocketFactory = sc.getSocketFactory();
    	    sslServerSocketFactory = sc.getServerSocketFactory();
    	} catch ( Exception e )
    	{
    		if ( Log.isLogging( ERROR_EVENT ) )
    			Log.log( ERROR_EVENT, "exception while initializing JSSE reference implementation", e );
    		// Logging does not swallow the failure, and the factories keep their previous values.
    		throw e;
    	}
    }
    
    
    /**
     * @see electric.net.socket.ssl.ISSLProvider#getSSLSocketFactory()
     */
    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory()
    {
        return sslSocketFactory;
    }


    /**
     * @see electric.net.socket.ssl.ISSLProvider#getSSLServerSocketFactory()
     */
    public SSLServerSocketFactory getSSLServerSocketFactory()
    {
        return sslServerSocketFactory;
    }
    
    
    private KeyManager[] getKeyManagers() throws Exception
    {
        initKeyStore();
        initKeyStorePassword();
        
        // The manager and store types come from system properties, falling back to SunX509 and the
        // platform default store type.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance( Context.getSystemProperty("sun.SSL.keymanager.type", "SunX509"));
        KeyStore ks = KeyStore.getInstance( Context.getSystemProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));//"JKS"
        char[] keyPassword = keyStorePassword.toCharArray();

        // With no location the store is never loaded, so the factory is initialized with an
        // unloaded key store.
        if (keyStoreLocation != null) 
        {
            ks.load (new FileInputStream( keyStoreLocation), keyPassword);
        }

        try
        {
            kmf.init( ks, keyPassword);
        } catch ( KeyStoreException e )
        {
            // A KeyStoreException here yields no key managers rather than failing initialization.
            return null;
        }
        
        return kmf.getKeyManagers();
    }

    
    // load key store containing the server certificate to be presented to the client
    
    private void initKeyStore()
    {
        keyStoreLocation = Context.getSystemProperty("javax.net.ssl.keyStore");
        String JAVA_HOME = Context.getSystemProperty("java.home");
        if ( !JAVA_HOME.endsWith( File.separator ) )
        	JAVA_HOME += File.separator;

        if ( keyStoreLocation != null )
        {
        	// An absolute path is used as given; any other path is joined onto java.home.
        	if ( new File( keyStoreLocation ).isAbsolute() )
        		return;
        	
        	if ( !keyStoreLocation.startsWith( File.separator ) )
        		keyStoreLocation = File.separator + keyStoreLocation;

        	keyStoreLocation = JAVA_HOME+keyStoreLocation;
        }
    }
    
    private void initKeyStorePassword()
    {
        keyStorePassword = Context.getSystemProperty( "javax.net.ssl.keyStorePassword" );
        if ( keyStorePassword == null )
            keyStorePassword = DEFAULT_PASSWORD;
    }
    
    
    
    private TrustManager[] getTrustManagers() throws Exception
    {
        initTrustStore();
        initTrustStorePassword();
        
        TrustManagerFactory tmf = TrustManagerFactory.getInstance( Context.getSystemProperty("sun.SSL.trustmanager.type", "SunX509"));
        KeyStore ks = KeyStore.getInstance( Context.getSystemProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));//"JKS"
        char[] trustPassword = trustStorePassword.toCharArray();

        if (trustStoreLocation != null) 
        {
            ks.load (new FileInputStream( trustStoreLocation ), trustPassword);
        }

        // Only the store is passed; the trust store password is used just for loading it.
        tmf.init( ks );
      
        return tmf.getTrustManagers();
    }

    
    //load the trust store containing the certificate for the trusted certifying authorities
    
    private void initTrustStore()
    {
        trustStoreLocation = Context.getSystemProperty("javax.net.ssl.trustStore");
        String JAVA_HOME = Context.getSystemProperty("java.home");
        if ( !JAVA_HOME.endsWith( File.separator ) )
        	JAVA_HOME += File.separator;

        // With no property set, the search order is jssecacerts then cacerts, e.g. java.home
        // "/opt/jre" gives "/opt/jre/lib/security/jssecacerts" first.
        if ( trustStoreLocation == null) 
        {
            String dir = JAVA_HOME + "lib"+File.separator+"security"+File.separator;
            
            trustStoreLocation = dir+"jssecacerts";
            if ( !new File( trustStoreLocation).exists() )
            {
                trustStoreLocation = dir+"cacerts";
            }

            // Neither default file exists, so the location is cleared and the trust store is left
            // unloaded.
            if ( !new File( trustStoreLocation).exists() ) 
            {
                trustStoreLocation = null;
            }
        }else
        {
        	if ( new File( trustStoreLocation ).isAbsolute() )
        		return;
        	
        	if ( !trustStoreLocation.startsWith( File.separator ) )
        		trustStoreLocation = File.separator + trustStoreLocation;

        	trustStoreLocation = JAVA_HOME+trustStoreLocation;
        }
    }
    
    private void initTrustStorePassword()
    {
        trustStorePassword = Context.getSystemProperty( "javax.net.ssl.trustStorePassword" );
        if ( trustStorePassword == null )
            trustStorePassword = DEFAULT_PASSWORD;
    }
    
    

    private void initProvider()
    {
        // the SunJSSE provider is built into the JDK
    }
 

}
