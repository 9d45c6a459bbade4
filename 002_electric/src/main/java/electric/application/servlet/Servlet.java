package electric.application.servlet;

import electric.application.Application;
import electric.application.deployment.IDeployable;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.log.Log;

/**
 * The web application of an application as a deployable: starting it starts the servlets of its
 * context with the class loader of the deployable manager, stopping it shuts them down. It
 * reports no class loaders, so a hot-deploy reload restarts it on the new loader; a servlet whose
 * class is gone fails alone.
 */
public class Servlet implements IDeployable
{
  private static final long ERROR_EVENT = Log.getCode( "ERROR" );

  private HTTPContext context;
  private Application app;
  private ClassLoader classLoader;
  private ClassLoader classLoaders[];
  // state 2: running, 3: error, 4: stopped
  private int state = 4;

  public Servlet( HTTPContext context, Application app )
  {
    this.context = context;
    this.app = app;
  }

  public void setClassLoader( ClassLoader loader )
  {
    classLoader = loader;
  }

  public ClassLoader[] getClassLoaders()
  {
    return classLoaders;
  }

  public int getState()
  {
    return state;
  }

  public void start()
  {
    // Starting a running unit does nothing; a failed one (state 3) is started again.
    if( state == 2 )
      return;

    // The loader must be set before any servlet starts, so servlet classes load from it.
    context.setClassLoader( classLoader );
    // An empty array rather than null marks that the unit has started.
    classLoaders = NO_CLASSLOADERS;
    // Set before the loop, so one failing servlet turns the state to 3 while the rest still start.
    state = 2;
    Config configs[] = context.getSortedConfigs();
    for( int i = 0; i < configs.length; i++ )
    {
      try
      {
        configs[ i ].startup();
      }
      catch( Throwable ex )
      {
        state = 3;
        if( Log.isLogging( ERROR_EVENT ) )
          Log.log( ERROR_EVENT, app.getApplicationName() + ": unable to start servlet " + configs[ i ].getServletName() + " on path '" + context.getPath() + "'", ex );
      }
    }
  }

  public void stop()
  {
    // Always shuts the context down, even when already stopped.
    context.shutdown();
    state = 4;
  }
}
