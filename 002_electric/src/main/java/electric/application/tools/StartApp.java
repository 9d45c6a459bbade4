/*
 * Starts one application from the command line and keeps the process alive so its servers can run.
 * main passes the arguments to processArgs, which applies each -D option as a system property
 * through ToolUtil and keeps the one non-option argument as the name, then hands that name to
 * AppLauncher.startApplication. Any throwable, including a bad argument, prints its stack trace
 * and the usage and exits with status -1.
 */
package electric.application.tools;

import electric.application.AppLauncher;
import electric.util.tool.ToolUtil;

public class StartApp
{
  /**
   * Set only by processArgs; a second non-option argument throws instead of replacing it.
   */
  private static String appName = null;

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
      AppLauncher.startApplication( appName );

      // the servers run until the process is stopped
      Thread.currentThread().join();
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
    System.out.println( "usage: startapp [-Dname=value]* appname" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );
    System.out.println( "  appname      = name or path of the application to start" );
    System.out.println();
    System.out.println( "a relative name is looked for in the current directory, then in the" );
    System.out.println( "application home (system property electric.apphome)." );
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "startapp app1" );
    System.out.println( "  start app1 and serve its services until the process is stopped" );
  }

  private static void processArgs( String args[] )
  {
    for ( int i=0; i<args.length; i++ )
    {
      if ( !args[ i ].startsWith( "-" ) )
      {
        if ( appName != null )
          throw new IllegalArgumentException( "cannot start more than one application " + args[ i ] );

        appName = args[ i ];
        continue;
      }

      // Checked before charAt(1), which would throw on the one-character argument "-".
      if ( args[ i ].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );

      switch ( args[ i ].charAt( 1 ) )
      {
        case 'D':
          ToolUtil.setProperty( args[ i ] );
          break;

        default:
          throw new IllegalArgumentException( "illegal argument " + args[ i].charAt( 1 ) );
      }
    }

    // Options with no name, such as only "-Dx=1", end here.
    if ( appName == null )
      throw new IllegalArgumentException( "missing application name" );
  }
}
