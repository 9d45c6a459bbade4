/*
 * Watches a directory for .xml service descriptors and passes each added, removed or modified file
 * to the Application, one call per file. The initial scan in the constructor always runs.
 * Background monitoring and later scans through cycle happen only when hot deploy is on. stop
 * detaches this listener before stopping the monitor.
 */
package electric.application.service;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;

public class ServiceMonitor implements IFileEventListener
{
  private Application application;
  private MonitoredRoot root;
  
  public ServiceMonitor( Application application, String directories )
  {
    this.application = application;
    
    ExtensionFilter filter = new ExtensionFilter( new String[]{ ".xml" } );
    
    root = new MonitoredRoot( new File( directories ), true, false, filter );
    root.addEventListener( this );

    //this makes sure all the files that are currently in the deployment directories
    //are accounted for 
    root.cycle();
    
    if( Application.isHotDeployOn() )
      root.start();
  }
  
  public void cycle()
  {
    // With hot deploy off this does nothing, so later changes are not picked up.
    if( Application.isHotDeployOn() )
      root.cycle();
  }

  public void filesAdded( File[] files )
  {
    for( int i = 0; i < files.length; i++ )
      application.serviceDescriptorAdded( files[ i ]  );
  }
  
  public void filesRemoved( File[] files )
  {
    for( int i = 0; i < files.length; i++ )
      application.serviceDescriptorRemoved( files[ i ]  );
  }
  
  public void filesModified( File[] files )
  {
    for( int i = 0; i < files.length; i++ )
      application.serviceDescriptorModified( files[ i ]  );
  }
  
  public void stop()
  {
    root.removeAllListeners();
    root.stop(); 
  }
  
}
