package electric.application.tools;

import electric.application.IApplication;
import electric.glue.config.GLUEConfig;
import electric.registry.Registry;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;

/**
 * Helpers the application tools share to find a local application and reach the
 * administration service (system/application) of a running one.
 */
public class Utils
{
  /**
   * if appName names an existing application directory, its parent becomes the application
   * home (system property electric.apphome) and its bare name is returned; any other name, such
   * as a URL, is returned as is.
   */
  public static String setAppHomeFromAppName( String appName )
  {
    File appDir = new File( appName );
    // Anything that is not a directory, a URL for instance, comes back unchanged and the home is
    // left alone.
    if ( !appDir.isDirectory() )
      return appName;

    File parent = appDir.getAbsoluteFile().getParentFile();
    // The file-system root has no parent, so its name stays as given.
    if ( parent == null )
      return appName;

    // This sets the property for the whole JVM.
    System.setProperty( "electric.apphome", parent.getPath() );
    // "apps/app1" sets the home to the absolute apps directory and returns "app1".
    return appDir.getName();
  }

  /**
   * returns the URL of the first http/soap server in the config.xml of the named application,
   * found as given or in the application home, or null if it has none.
   */
  public static String getLocalApplicationServerURL( String appName )
  {
    File appDir = new File( appName );
    // The same lookup order as startapp: the name as given, then under the application home.
    if ( !appDir.isDirectory() )
      appDir = new File( GLUEConfig.getApplicationHome(), appName );

    File configFile = new File( appDir, "WEB-INF" + File.separator + "config.xml" );

    try
    {
      Element server = new Document( configFile ).getRoot().getElement( "httpSoapServer" );
      if ( server != null )
        return server.getTrimTextString( "url" );

      System.out.println( "no http/soap server found in " + configFile.getPath() );
    }
    catch ( Exception e )
    {
      // Read or parse failures print one line and give null instead of throwing.
      System.out.println( "unable to read " + configFile.getPath() + " - " + e.toString() );
    }

    return null;
  }

  /**
   * binds to the administration service of the application served at url, or returns null
   * if it cannot be reached.
   */
  public static IApplication bindToDeploymentService( String url )
  {
    try
    {
      // For a url U this binds to the WSDL at U + "/system/application.wsdl".
      return (IApplication) Registry.bind( url + "/system/application.wsdl", IApplication.class );
    }
    catch ( Exception e )
    {
      System.out.println( "unable to reach the application at " + url + " - " + e.toString() );
      return null;
    }
  }
}
