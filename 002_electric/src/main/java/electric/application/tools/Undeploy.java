/*
 * Command-line tool that removes a service descriptor or a jar or zip file from an application,
 * either a local one named on the command line or a remote one given by URL. processArgs
 * classifies the first argument as local or remote and later positional arguments as a jar or a
 * service path, OR'ing one bit per kind into decisionMask. undeploy maps that mask to an action
 * through decisionMap. Each action calls the IApplication returned by
 * Utils.bindToDeploymentService, and failures end the process with status -1.
 */
package electric.application.tools;

import electric.application.IApplication;
import electric.application.deployment.DeploymentException;
import electric.util.log.Log;
import electric.util.tool.ToolUtil;

import java.util.Hashtable;

public class Undeploy
{
  /**
   * The first argument sets exactly one of REMOTEAPPBIT or LOCALAPPBIT; later positional arguments
   * add SERVICEBIT or JARFILEBIT.
   */
  private static final int REMOTEAPPBIT     = 2;  
  private static final int LOCALAPPBIT      = 4;
  private static final int SERVICEBIT       = 8;
  private static final int JARFILEBIT       = 16;  
  
  /**
   * undeploy handles the four service and jar codes, while UNDEPLOYLOCALAPP and UNDEPLOYREMOTEAPP
   * fall to its unsupported branch.
   */
  private static final int NOACTION             = 1;    
  private static final int UNDEPLOYLOCALAPP     = 2;
  private static final int UNDEPLOYREMOTEAPP    = 3;  
  private static final int UNDEPLOYLOCALSERVICE = 4;
  private static final int UNDEPLOYREMOTESERVICE= 5;
  private static final int UNDEPLOYREMOTEJAR    = 6;
  private static final int UNDEPLOYLOCALJAR     = 7;
  
  private static Hashtable decisionMap;
    
  private static String  host        = null;
  private static String  appName     = null;
  private static String  servicePath = null;
  private static String  jarFile     = null;
  
  private static boolean fullDestroy = false;
  private static int     decisionMask   = 0;
  
  public static void main( String args[] )
  {
    if ( args.length == 0 )
    {
      printUsage();
      return;
    }
    
    try
    {
      processArgs( args );       
      undeploy();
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
    System.out.println( "usage: undeploy [-Dname=value]* {appname | url} { service-path | file.jar | file.zip }" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );    
    System.out.println( "  appname      = local application name" );
    System.out.println( "  url          = remote application service root" );   
    System.out.println( "  file.zip     = undeploy zip file" );       
    System.out.println( "  file.jar     = undeploy jar file" );
    System.out.println( "  service-path = path of service to undeploy" );    
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "undeploy app1 sample" );    
    System.out.println( "  delete app1\\WEB-INF\\services\\sample.xml" );
    System.out.println();
    System.out.println( "undeploy http://host:9000/app1/services foo/bar" );
    System.out.println( "  delete WEB-INF\\services\\foo\\bar.xml in remote application" );
  }
  
  private static void processArgs( String args[] )
  {
    initDecisionMap();
    
    appName = args[ 0 ];
    if ( appName.toLowerCase().startsWith( "http://" ) || appName.toLowerCase().startsWith( "https://" ) )
    { 
      host = appName;    
      decisionMask |= REMOTEAPPBIT;
    }
    else
      decisionMask |= LOCALAPPBIT;

   // Runs for both local names and URLs, and its result replaces appName for all later use.
   appName = Utils.setAppHomeFromAppName( appName );
    
    for ( int i=1; i<args.length; i++ )
    {
      if ( !args[ i ].startsWith( "-" ) )
      {
        // if ends with .zip or .jar, assume file otherwise
        // assume path
        
        String extension = args[ i ].lastIndexOf( "." ) > -1 ? 
                             args[ i ].substring( args[ i ].lastIndexOf( "." ) ) : null;
                             
        // The extension is everything from the last dot: lib/foo.JAR gives .JAR and counts as a
        // jar, foo/bar has no dot and is a service path, and a.b/c gives .b/c and is also a
        // service path.
        if ( extension != null && 
               ( ( extension.equalsIgnoreCase( ".jar" ) || extension.equalsIgnoreCase( ".zip" ) ) ) )
        {
          // A repeated jar or service argument overwrites the earlier value; giving one of each
          // sets both bits, a mask with no map entry.
          jarFile = args[ i ];
          decisionMask |= JARFILEBIT;
        }
        else
        {
          servicePath = args[ i ];
          decisionMask |= SERVICEBIT;        
          
        }
        continue;
      }
      
      if ( args[ i ].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
        
      // -D is the only option; any other letter after - is rejected.
      switch ( args[ i ].charAt( 1 ) )
      {
        case 'D':
          ToolUtil.setProperty( args[ i ] );
          break;
                
        default:
          throw new IllegalArgumentException( "illegal argument " + args[ i].charAt( 1 ) );
      }
    }
  }
  
  private static void undeploy()
  {
    //lookup decision.
    
    Integer decision = (Integer) decisionMap.get( new Integer( decisionMask ) );
    // Example: app1 sample gives 4|8 = 12, mapped to UNDEPLOYLOCALSERVICE; app1 alone gives 4,
    // which is mapped but not handled below; a jar plus a service gives 28 and fails here.
    if ( decision == null )
      throw new IllegalArgumentException( "illegal combination of arguments" );
    
    Log.startLogging( "DEPLOYMENT" );
  
    switch( decision.intValue() )
    {
      case UNDEPLOYLOCALSERVICE  : undeployLocalService( appName, servicePath );
                                   break;
      
      case UNDEPLOYREMOTESERVICE : undeployRemoteService( servicePath, host );
                                   break;
                                   
      case UNDEPLOYREMOTEJAR     : undeployRemoteJar( host, jarFile );
                                   break;

      case UNDEPLOYLOCALJAR      : undeployLocalJar( appName, jarFile );
                                   break;
                                   
      default          : throw new IllegalArgumentException( "unsupported combination of arguments" );
    }
  }
     
  private static void initDecisionMap()
  {
    decisionMap = new Hashtable();
    
    decisionMap.put( new Integer( LOCALAPPBIT ), new Integer( UNDEPLOYLOCALAPP ) );
    decisionMap.put( new Integer( LOCALAPPBIT | SERVICEBIT ), new Integer( UNDEPLOYLOCALSERVICE ) );
    decisionMap.put( new Integer( LOCALAPPBIT | JARFILEBIT ), new Integer( UNDEPLOYLOCALJAR ) );    
    
    decisionMap.put( new Integer( REMOTEAPPBIT ), new Integer( UNDEPLOYREMOTEAPP ) );
    decisionMap.put( new Integer( REMOTEAPPBIT | SERVICEBIT ), new Integer( UNDEPLOYREMOTESERVICE ) );
    decisionMap.put( new Integer( REMOTEAPPBIT | JARFILEBIT ), new Integer( UNDEPLOYREMOTEJAR ) );    
  }
  
  
  /**
   * undeploy a service using a URL to a local app server
   */
  
  private static void undeployLocalService( String appName, String servicePath )
  {
    // The local case reuses the remote path with a URL that Utils derives for the named
    // application; a null URL makes the next method exit.
    undeployRemoteService( servicePath, Utils.getLocalApplicationServerURL( appName ) );
  }
    
  /**
   * undeploy a service using a URL to remote app server
   */
  
  private static void undeployRemoteService( String servicePath, String host )
  {
    // A null host or a failed bind, both reported by Utils, end the tool with status -1.
    if ( host == null )
      System.exit( -1 );
      
    // first find remote application
    
    IApplication application = Utils.bindToDeploymentService( host );          
    if ( application == null )
      System.exit( -1 );
      
    try
    {
      // A false result and a DeploymentException are printed and end the tool with status -1.
      if ( application.removeService( servicePath ) == false )
      {
        System.out.println( "unable to delete service descriptor file. check server log for errors" );
        System.exit( -1 );
      }
    }
    catch( DeploymentException be )
    {
      System.out.println( "exception while undeploying service - " + be.toString() );
      System.exit( -1 );
    }
  }
  
  private static void undeployLocalJar( String appName, String jarFile )
  {
    undeployRemoteJar( Utils.getLocalApplicationServerURL( appName ), jarFile );
  }
  
  private static void undeployRemoteJar( String host, String jarFile )
  {
    IApplication application = Utils.bindToDeploymentService( host );      
    try
    {
      // Unlike the service path, success here prints a confirmation; a false result or a
      // DeploymentException prints the reason and exits with -1.
      if ( application.removeJar( jarFile ) )
        System.out.println( "jar file has been removed from the application" );
      else
      {
        System.out.println( "unable to remove the jar file from the application. the file might be locked by a running process" );        
        System.exit( -1 );
      }
    }
    catch( DeploymentException be )
    {
      System.out.println( "exception while removing jar file - " + be.toString() );
      System.exit( -1 );
    }    
  }
}
