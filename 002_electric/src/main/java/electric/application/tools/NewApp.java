/*
 * Command-line tool that builds a new application directory. It parses the arguments into static
 * fields and turns the presence of an application name into a bit mask, which it maps to an action
 * before doing any work. The only accepted action copies the template tree from the electric
 * home's common directory into the target and keeps one of two web.xml templates. It then rewrites
 * WEB-INF/config.xml with application URLs and hot deployment set to no. processArgs must run
 * before newapp, since newapp reads the mask, name and flags it leaves behind, and install also
 * reads the static verbose flag.
 */
package electric.application.tools;

import electric.glue.config.GLUEConfig;
import electric.util.io.FileUtil;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.Text;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class NewApp
{
  /**
   * Log code that gates every deployment message; the messages appear only while DEPLOYMENT
   * logging is on, which newapp starts before calling install.
   */
  private static final long DEPLOYMENT_EVENT = Log.getCode( "DEPLOYMENT" );

  /**
   * Bits OR'd into decisionMask during argument parsing; in this class only LOCALAPPBIT is ever
   * set, and only by the application name argument.
   */
  private static final int HOSTBIT = 1;  
  private static final int REMOTEAPPBIT = 2;
  private static final int LOCALAPPBIT  = 4;
  
  /**
   * Action codes stored as decisionMap values; newapp carries out only CREATELOCALAPP.
   */
  private static final int NOACTION = 1;
  private static final int CREATEREMOTEAPP = 2;
  private static final int CREATELOCALAPP  = 3;
    
  /**
   * Maps a decisionMask value to an action code; processArgs rebuilds it with a single entry, so
   * only a mask of exactly 4 (a name was given) leads to an action.
   */
  private static Hashtable decisionMap;
  private static String  appName = null;
  private static boolean hosted = false;
  private static boolean verbose = false;
  private static int decisionMask = 0;
  
  public static void main( String args[] )
  {
    if ( args.length == 0 )
    {
      printUsage();
      return;
    }
    
    // Any Throwable from parsing or from newapp, including the IllegalArgumentException thrown for
    // bad arguments, ends here with a stack trace, the usage text and exit status -1.
    try
    {
      processArgs( args );
      newapp();
    }
    catch ( Throwable be)
    {
      be.printStackTrace();
      printUsage();
      System.exit( -1 );
    }
  }
  
  private static void printUsage()
  {
    System.out.println( "usage: newapp [-Dname=value]* appname [-h] [-v]" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );
    System.out.println( "  appname      = name of application to create" );
    System.out.println( "  -h           = create for hosting in third party container" );
    System.out.println( "  -v           = verbose (print out filenames as they are copied)" );
    System.out.println();
    System.out.println( "an application name can be specified as a relative or absolute path." );
    System.out.println( "by default, relative paths are resolved from the current directory." );
    System.out.println( "if you prefer that applications share a common home," );
    System.out.println( "set the environment variable ELECTRIC_APPHOME or the Java" );
    System.out.println( "system property electric.apphome to the application home directory." );
    System.out.println( "relative paths are then resolved relative to the application home." );
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "newapp app1" );
    System.out.println( "  create new application structure for app1" );
    System.out.println();
    System.out.println( "newapp app1 -h" );
    System.out.println( "  create new application structure suitable for hosting in third party container" );
  }
  
  private static void processArgs( String args[] )
  {
    initDecisionMap();
    
    // Arguments may come in any order; options test only their second character, so -hosted is
    // read as -h, and a -D argument is passed whole to ToolUtil.
    for ( int i=0; i<args.length; i++ )
    {
      if ( !args[ i ].startsWith( "-" ) )
      {
        // A second non-option argument is rejected rather than replacing the first name.
        if ( appName != null )
          throw new IllegalArgumentException( "cannot set more than one application name " + args[ i ] );
          
        appName = args[ i ];
        decisionMask |= LOCALAPPBIT;
        continue;
      }
      
      if ( args[ i ].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
        
      switch ( args[ i ].charAt( 1 ) )
      {
        case 'D':
          ToolUtil.setProperty( args[ i ] );
          break;
              
        case 'h':
          hosted = true;
          break;
              
        case 'v':
          verbose = true;
          break;
                
        default:
          throw new IllegalArgumentException( "illegal argument " + args[ i].charAt( 1 ) );
      }
    }
  }
  
  private static void newapp()
  {
    Product.startup();
    
    //lookup decision.
    
    Integer decision = (Integer) decisionMap.get( new Integer( decisionMask ) );
    // With no application name the mask stays 0, which has no map entry, so the tool stops here;
    // flags such as -h or -v given alone never reach install.
    if ( decision == null )
      throw new IllegalArgumentException( "illegal combination of arguments" );
    
    // Logging starts only after the mask is validated, so a rejected argument set logs nothing.
    Log.startLogging( "DEPLOYMENT" );
    
    switch( decision.intValue() )
    {
      case CREATELOCALAPP    : try
                               {
                                 install( appName, hosted );
                               }
                               catch( Exception be )
                               {
                                 // Failures while creating the application are printed here and
                                 // not rethrown, so main does not print usage for them; the
                                 // tool still exits with -1.
                                 System.out.println( "error while creating application " + be.toString() );
                                 System.exit( -1 );
                               }
                               break;
      
      default                : throw new IllegalArgumentException( "unsupported combination of arguments" );
    }
  }
    
     
  private static void initDecisionMap()
  {
    decisionMap = new Hashtable();
    
    decisionMap.put( new Integer( LOCALAPPBIT ), new Integer( CREATELOCALAPP ) );
  }
  
  
  /**
   * install the required files for an application.
   */
    
  public static void install( String appDirName, boolean hostedMode )throws IOException, ParseException
  { 
    // Starts FILE logging only with -v, which the usage text describes as printing each file name
    // as it is copied.
    if ( verbose )
      Log.startLogging( "FILE" );

    // if the apphome is set, resolve a relative app directory against it.
    // otherwise use the given name as is.

    String appHome = GLUEConfig.getApplicationHome();
    File appDir;
    // Example: with an application home of /srv/apps, app1 becomes /srv/apps/app1, while /tmp/app1
    // stays as given because it is absolute; with no home, app1 resolves against the current
    // directory.
    if ( appHome != null && !new File( appDirName ).isAbsolute() )
      appDir = new File( appHome, appDirName );
    else
      appDir = new File( appDirName );

    // The name written into the config.xml URLs is the last path component, so apps/app1 and
    // /tmp/app1 both yield app1; this local shadows the static field of the same name.
    String appName = appDir.getName();

    if ( Log.isLogging( DEPLOYMENT_EVENT ) )
      Log.log( DEPLOYMENT_EVENT, "creating application directory at " + appDir.getCanonicalPath() );
    
    //file sources

    File fileSrc = new File( Paths.getElectricHome(), "common" );
    
    //copy app structure    
    
    if ( Log.isLogging( DEPLOYMENT_EVENT ) )
      Log.log( DEPLOYMENT_EVENT, "copying application files from " + fileSrc.getCanonicalPath() );
  
    // The following steps expect WEB-INF/config.xml and the two web.xml templates to come from
    // this copy.
    FileUtil.copyFiles( fileSrc, appDir );

    // This step must run after the copy so both web.xml templates exist.
    renameWebXml( appDir, hostedMode );
    
    //add app's urls to WEB-INF/config.xml

    File configFile = new File( appDir, "WEB-INF" + File.separator + "config.xml" );		                   
    // Failures reading or parsing the copied file propagate out of install, and newapp prints them
    // and exits with -1.
    Document config = new Document( configFile, 1 );
      
    if ( Log.isLogging( DEPLOYMENT_EVENT ) )
      Log.log( DEPLOYMENT_EVENT, "adding application configuration URLs to config.xml" );
      
    addAppConfig( config.getRoot(), appName );
    
    //turn off hot deployement
    
    turnOffHotDeploy( config.getRoot() );
      
    //write out config.xml

    if ( Log.isLogging( DEPLOYMENT_EVENT ) )
      Log.log( DEPLOYMENT_EVENT, "saving application configuration file" );
    
    // The edited tree overwrites the copied config.xml in place; nothing is written if an earlier
    // step threw.
    config.write( configFile );
      
    if ( Log.isLogging( DEPLOYMENT_EVENT ) )
      Log.log( DEPLOYMENT_EVENT, "application has been successfully created" );
  }
    
  
  /**
   * based on hosted app or not, rename the correct web.xml file
   */
    
  private static void renameWebXml( File appDir, boolean hosted )
  {
    File webInfDir      = new File( appDir, "WEB-INF" );
    File standaloneFile = new File( webInfDir, "standalone-web.xml" );
    File hostedFile     = new File( webInfDir, "hosted-web.xml" );
    File destFile       = new File( webInfDir, "web.xml" );
    
    // The unused template is deleted first and the chosen one renamed to web.xml; a failed rename
    // is only logged, so install goes on and still reports success.
    if ( hosted )
    {
      standaloneFile.delete();
      if ( !hostedFile.renameTo( destFile ) )
        if ( Log.isLogging( DEPLOYMENT_EVENT ) )
          Log.log( "unable to create web.xml for the hosted environment. make sure to rename hosted-web.xml to web.xml" );
    }
    else
    {
      hostedFile.delete();
      if ( !standaloneFile.renameTo( destFile ) )
        if ( Log.isLogging( DEPLOYMENT_EVENT ) )
          Log.log( "unable to create web.xml for the standalone environment. make sure to rename standalone-web.xml to web.xml" );
    }
  }
  
  /**
   * add a section of URLs specific to this application
   * that point to this application.
   */
   
  private static void addAppConfig( Element config, String appName )
  {
    // product is the anchor: each setNextSiblingChild call places its node directly after it, so
    // nodes end up in reverse order of insertion and the block is built from its last node back to
    // its first.
    Element product = config.getElement( "product" );
    boolean hasProduct = true;
    
    if ( product == null )
    {
      // Without a product element, a temporary dummy element is the anchor; the blank text set
      // after it first ends up after the whole block, and the dummy is removed at the end so only
      // the block remains.
      product = config.insertElement( "dummy" );
      hasProduct = false;
      product.setNextSiblingChild( new Text( "\n\n" ) );
    }
    
    // May be null, in which case neither server entry gets a commented realm.
    Element defaultRealm = config.getElement( "defaultRealm" );
    
    // The web server entry is inserted before the HTTP/SOAP entry, so the HTTP/SOAP server lands
    // first in the file, with the web server after it.
    addWebServerURL( product, appName, defaultRealm );
    addHttpSoapServerURL( product, appName, defaultRealm );
    
    // These are also inserted in reverse, so the final order after the anchor is the leading text,
    // the starred banner with APPLICATION URLS, the http/soap server entry, then the web server
    // entry.
    product.setNextSiblingChild( new Text( "\n\n  " ) );
    product.setNextSiblingChild( new Comment( "***************************************************************" ) );
    product.setNextSiblingChild( new Text( "\n  " ) );
    product.setNextSiblingChild( new Comment( "APPLICATION URLS" ) );
    product.setNextSiblingChild( new Text( "\n  " ) );
    product.setNextSiblingChild( new Comment( "***************************************************************" ) );
    
    // A real product element gets a wider gap before the banner; otherwise the short gap is used
    // and the dummy is removed.
    if ( hasProduct )
      product.setNextSiblingChild( new Text( "\n\n\n  " ) );
    else
    {
      product.setNextSiblingChild( new Text( "\n  " ) );
      config.removeElement( "dummy" );
    }
  }

  private static void turnOffHotDeploy( Element config )
  {
    // Reuses an existing hotDeploy element or appends one, then sets its text to no, whatever the
    // template held.
    Element hotDeploy = config.getElement( "hotDeploy" );
    if ( hotDeploy == null )
      hotDeploy = config.addElement( "hotDeploy" );
      
    hotDeploy.setText( "no" );
  }
  
  private static void addWebServerURL( Element parent, String appName, Element defaultRealm )
  {
    // add the element right after the given sibling
    
    Element webServer = new Element( "webServer" );
    webServer.addText( "\n    " );
    webServer.setText( "url", "http://localhost:8004/" + appName );
    webServer.addText( "\n  " );

    // The default realm is copied only into an XML comment, as the serialized realm element, so it
    // is inert text in the entry until someone uncomments it.
    if ( defaultRealm != null )
    {
      Element realm = new Element( "realm" );

      realm.setText( defaultRealm.getString() );

      webServer.addText( "  " );
      webServer.addComment( "override the default realm here" );
      webServer.addText( "\n    " );
      webServer.addComment( realm.toString() );
      webServer.addText( "\n  " );
    }

    parent.setNextSiblingChild( webServer );
    
    // These three inserts go in ahead of webServer, leaving the web server comment directly above
    // its element.
    parent.setNextSiblingChild( new Text( "\n  " ) );
    parent.setNextSiblingChild( new Comment( "web server" ) );
    parent.setNextSiblingChild( new Text( "\n\n  " ) );
  }
  
  private static void addHttpSoapServerURL( Element parent, String appName, Element defaultRealm )
  {
    // add the element right after the given sibling
    
    Element httpSoapServer = new Element( "httpSoapServer" );
    httpSoapServer.addText( "\n    " );
    httpSoapServer.setText( "url", "http://localhost:8004/" + appName + "/services" );
    httpSoapServer.addText( "\n    " );
    httpSoapServer.setText( "registryPath", "/" );
    httpSoapServer.addText( "\n  " );

    if ( defaultRealm != null )
    {
      Element realm = new Element( "realm" );

      realm.setText( defaultRealm.getString() );

      httpSoapServer.addText( "  " );
      httpSoapServer.addComment( "override the default realm here" );
      httpSoapServer.addText( "\n    " );
      httpSoapServer.addComment( realm.toString() );
      httpSoapServer.addText( "\n  " );
    }

    parent.setNextSiblingChild( httpSoapServer );
    
    // Inserted ahead of httpSoapServer, so its comment sits directly above it.
    parent.setNextSiblingChild( new Text( "\n  " ) );
    parent.setNextSiblingChild( new Comment( "http/soap server" ) );
  }
}
