/*
 * Publishes every .xml service descriptor found under a directory tree. Each file is parsed and
 * skipped if its publish flag is false. Otherwise it is run through its initializers and published
 * in the Registry at a path taken from its location relative to the root. Failures are logged per
 * file, so one bad descriptor does not stop the rest.
 */
package electric.application.service;

import electric.registry.Registry;
import electric.util.io.FileUtil;
import electric.util.log.Log;
import electric.xml.ParseException;

import java.io.File;

public class ServiceLauncher
{
  private static final long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );
  private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
  
  public static void startServices( String servicePath )
  {
    File servicePathFile = new File( servicePath );
    
    // A missing directory publishes nothing and logs nothing.
    if( ! servicePathFile.exists() )
      return;
    
    String rootPath = servicePathFile.getAbsolutePath();

    File[] files = FileUtil.listFiles( servicePathFile, true, null );
    
    for( int i = 0; i < files.length; i++ )
    {
      if( files[ i ].isDirectory() || ! files[ i ].getName().toLowerCase().endsWith( ".xml" ) )
        continue;
      
      publishService( files[ i ], rootPath );
    }
  }
  
  private static void publishService( File file, String rootPath )
  {
    int length = rootPath.length();
    
    try
    {
      ServiceDescriptor descriptor = new ServiceDescriptor( file  );
      
      // Relative path that keeps the leading separator: root "/srv/services" and file
      // "/srv/services/math/Calc.xml" give "/math/Calc.xml", then "/math/Calc" once the suffix is
      // cut below.
      String path = file.getAbsolutePath().substring( length );
      
      if( ! descriptor.publish )
      {
        if( Log.isLogging( DEPLOY_EVENT ) )
          Log.log( DEPLOY_EVENT, "web service disabled. publish path '" + path + "'" );
        
        return;
      }
      
      descriptor.setServiceEnvironment( null );
      
      // strip the ".xml" extension to get the publish path
      path = path.substring( 0, path.length() - 4 );

      if( Log.isLogging( DEPLOY_EVENT ) )
        Log.log( DEPLOY_EVENT, "publishing web service on path '" + path + "'" );
      
      Registry.publish( path, descriptor.getObject(), descriptor.getContext() );
    }
    
    catch( ParseException e )
    {
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "unable to parse service descriptor from " + file.getAbsolutePath(), e );
    }
    
    catch( Throwable e )
    {
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "unable to publish service from " + file.getAbsolutePath(), e );
    }
  }
  
}
