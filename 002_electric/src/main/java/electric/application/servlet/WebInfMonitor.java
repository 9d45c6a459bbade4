package electric.application.servlet;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;

/**
 * Watches web.xml and config.xml in an application's WEB-INF directory (not its subdirectories)
 * and tells the application when they change. The first cycle runs at once, so an existing
 * web.xml starts the web application; later changes are seen only when hot deploy is on.
 */
public class WebInfMonitor implements IFileEventListener
{
  private Application application;
  private MonitoredRoot root;

  public WebInfMonitor( Application application, String webInfPath )
  {
    this.application = application;

    // Only .xml files pass the filter; the name checks below pick out web.xml and config.xml.
    ExtensionFilter filter = new ExtensionFilter( new String[]{ ".xml" } );

    // Not recursive, so files in WEB-INF subdirectories are never seen.
    root = new MonitoredRoot( new File( webInfPath ), false, false, filter );
    // Registered before the first cycle, so an existing web.xml is reported as added.
    root.addEventListener( this );
    root.cycle();

    if( Application.isHotDeployOn() )
      root.start();
  }

  public void filesAdded( File[] files )
  {
    if( contains( files, "web.xml" ) )
      application.webXmlFileAdded();
  }

  public void filesRemoved( File[] files )
  {
    if( contains( files, "web.xml" ) )
      application.webXmlFileRemoved();
  }

  public void filesModified( File[] files )
  {
    // a changed config.xml restarts the whole application, web application included
    if( contains( files, "config.xml" ) )
      application.configXmlFileModified();
    else if( contains( files, "web.xml" ) )
      application.webXmlFileModified();
  }

  /**
   * Names must match exactly, so Web.xml does not count.
   */
  private static boolean contains( File[] files, String name )
  {
    for( int i = 0; i < files.length; i++ )
    {
      if( files[ i ].getName().equals( name ) )
        return true;
    }

    return false;
  }

  public void stop()
  {
    // Listeners are dropped before stopping, so no event reaches the application afterwards.
    root.removeAllListeners();
    root.stop();
  }
}
