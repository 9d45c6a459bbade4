/*
 * Watches a web app's .jsp files. When any are removed or modified, it deletes .java and .class
 * files under the classes directory; added files trigger nothing. Monitoring starts in the
 * constructor, regardless of the hot-deploy setting.
 */
package electric.application.servlet;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;
import electric.util.io.FileUtil;
import electric.util.log.Log;

import java.io.File;

public class JSPMonitor implements IFileEventListener
{
  private static final long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );

  private Application application;
  private MonitoredRoot root;
  private File tempDir;

  public JSPMonitor( Application application, String docBase, String classesDir )
  {
    this.application = application;
    
    tempDir = new File( classesDir );

    ExtensionFilter filter = new ExtensionFilter( new String[]{ ".jsp" } );
    
    root = new MonitoredRoot( new File( docBase ), true, false, filter );
    // Removes from the watched tree the subdirectory named after the last part of the classes
    // directory's parent: classesDir "app/WEB-INF/tmp" removes "WEB-INF".
    root.getRoot().removeSubDirectory( new File( tempDir.getParent() ).getName() );
    root.addEventListener( this );
    root.start();
  }

  public void filesAdded( File[] files )
  {}
  
  public void filesRemoved( File[] files )
  {
    if( Log.isLogging( DEPLOY_EVENT ) )
      Log.log( DEPLOY_EVENT, "some jsp files were removed. cleaning out WEB-INF\tmp directory" );
    
    clearOutTmpDir( tempDir );
  }
  
  public void filesModified( File[] files )
  {
    if( Log.isLogging( DEPLOY_EVENT ) )
      Log.log( DEPLOY_EVENT, "some jsp files were modified. cleaning out WEB-INF\tmp directory" );
    
    clearOutTmpDir( tempDir );
  }
  
  private void clearOutTmpDir( File tempDir )
  {
    FileUtil.delete( tempDir, true, new ExtensionFilter( new String[]{ ".java", ".class" } ) );
  }

  public void stop()
  {
    root.stop();
  }
}
