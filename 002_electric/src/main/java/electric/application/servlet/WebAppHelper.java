/*
 * Starts and stops one application's web app on each URL listed by webServer elements in its
 * config, and starts or stops single servlets by name. load builds the context from the
 * application root, adds it to the web server for each URL, registers it with the deployable
 * manager and records the URL in webAppURLs. unload, enable, disable and getServlet all work from
 * that list, so servlet lookups find nothing before load or after unload. unload reverses each
 * step and shuts a web server down once it has no contexts left.
 */
package electric.application.servlet;

import electric.application.Application;
import electric.application.deployment.DeployableManager;
import electric.application.deployment.DeploymentException;
import electric.security.IRealm;
import electric.security.Realms;
import electric.server.http.HTTP;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.webinf.WebInf;
import electric.util.ArrayUtil;
import electric.util.XURL;
import electric.util.log.Log;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.servlet.ServletException;

/**
 * management of one webapp
 *
 */
public class WebAppHelper
{
  private static final long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );
  private static final long ERROR_EVENT  = Log.getCode( "ERROR" );
  private static final long COMMENT_EVENT  = Log.getCode( "COMMENT" );
  
  private Application app;
  
  /**
   * keeps a list of all webapp URLs that were started for this services. kept so they can be 
   * removed when the service is undeployed
   */
  private String[] webAppURLs;
  
  /**
   * Null before load and after unload; a load with no webServer elements leaves it as it was.
   */
  public WebAppHelper( Application app )
  {
    this.app = app;
  }

  public void load( Element config ) throws Exception
  {
    Enumeration webServers = config.getElements( "webServer" );
    
    if( !webServers.hasMoreElements() )
    {
      if( Log.isLogging( COMMENT_EVENT ) )
        Log.log( COMMENT_EVENT, app.getApplicationName() + ": no web server URLs found in config.xml. no web servers to start" );                    
      return;
    }
    
    // Existing URLs are kept, so a second load appends to the list instead of replacing it.
    if( webAppURLs == null )
      webAppURLs = new String[ 0 ];
    
    while( webServers.hasMoreElements() )
    {
      Element webServer = (Element) webServers.nextElement();
      String url = webServer.getString( "url" );
      String realm = webServer.getString( "realm" );
      // If this throws, load exits at once. This URL is not recorded and later webServer elements
      // are not loaded, while URLs started earlier stay in the list for unload.
      loadWebApp( url, realm );
      webAppURLs = (String[]) ArrayUtil.addElement( webAppURLs, url );
    }
    
    if( Log.isLogging( DEPLOY_EVENT ) )
      Log.log( DEPLOY_EVENT, app.getApplicationName() + ": web application has been started on all configured URLs" );                
  }
  
  private void loadWebApp( String urlString, String realmName ) throws IOException, ParseException, ServletException
  {
    DeployableManager deployableManager = app.getDeployableManager();
    String appDir = app.getAppPathRoot();
    
    if( Log.isLogging( DEPLOY_EVENT ) )
      Log.log( DEPLOY_EVENT, app.getApplicationName() + ": starting web application on URL " + urlString + " with doc base " + appDir );
    
    WebInf webInf = new WebInf( appDir ); 

    WebServer webServer = WebServers.startWebServer( urlString );

    HTTPContext context = webInf.getContext();
    
    // A blank or missing realm name leaves the context's realm as it is, and so does a name Realms
    // does not know.
    if( realmName != null && !realmName.equals( "" ) )
    {
      IRealm realm = Realms.getRealm( realmName );
      if( realm != null ) 
        context.setRealm( realm );
    }
    
    // The path here comes from getContextPath, while unloadWebApp and getServlet derive it through
    // HTTP.getContextPath.
    webServer.addContext( getContextPath( new XURL( urlString ) ), context, false );

    // Keyed by the context's path, which unloadWebApp uses to remove the same entry.
    deployableManager.add( context.getPath(), new Servlet( context, app ) ); 
  }
  
  public void unload() throws Exception
  {
    if( webAppURLs == null )
      return;
    
    // Errors on one URL are logged so the remaining URLs are still unloaded.
    for( int count=0; count<webAppURLs.length; count++ )
    {
      try
      {
        unloadWebApp( webAppURLs[ count ] );
      }
      catch( Exception exception )
      {
        if( Log.isLogging( ERROR_EVENT ) )
          Log.log( ERROR_EVENT, app.getApplicationName() + ": unable to stop web application on URL " + webAppURLs[ count ], exception );
      }
    }
    
    webAppURLs = null;
  }
  
  private void unloadWebApp( String urlString ) throws IOException
  {
    XURL url = new XURL( urlString );
    
    // The server is found by port alone; when none runs on that port, the URL is skipped without
    // logging.
    WebServer webServer = WebServers.getWebServer( url.getPort() );
    
    if( webServer == null )
      return;

    if( Log.isLogging( DEPLOY_EVENT ) )
      Log.log( DEPLOY_EVENT, app.getApplicationName() + ": stopping web application on URL " + urlString );
    
    HTTPContext context = webServer.removeContext( HTTP.getContextPath( url ) );
    context.shutdown();
    
    app.getDeployableManager().remove( context.getPath() ); 
    
    // Servers are looked up per port, so one is stopped only when this was its last context.
    if( webServer.getAllContexts().length == 0 )
      webServer.shutdown();
  }
  
  public void enable( String servletName ) throws DeploymentException
  {
    // An unknown name throws IllegalArgumentException. A ServletException from startup is logged
    // and rethrown as a DeploymentException that carries only the message, not the cause.
    Config servlet = getServlet( servletName );
    if( servlet == null )
    {
      throw new IllegalArgumentException( "unknown servlet name" );
    }
    else
    {
      try
      {
        if( Log.isLogging( DEPLOY_EVENT ) )
          Log.log( DEPLOY_EVENT, app.getApplicationName() + ": starting servlet " + servletName );
        
        servlet.startup();

        if( Log.isLogging( DEPLOY_EVENT ) )
          Log.log( DEPLOY_EVENT, app.getApplicationName() + ": servlet " + servletName + " has been started" );        
      }
      catch( ServletException ex )
      {
        String msg = app.getApplicationName() + ": unable to enable servlet with name " + servletName;
        if( Log.isLogging( ERROR_EVENT ) )
          Log.log( ERROR_EVENT, msg, ex );        
        throw new DeploymentException( msg );
      }
    }
  }
  
  public void disable( String servletName )
  {
    Config servlet = getServlet( servletName );
    if( servlet == null )
    {
      throw new IllegalArgumentException( "unknown servlet name" );
    }
    else
    {
      if( Log.isLogging( DEPLOY_EVENT ) )
        Log.log( DEPLOY_EVENT, app.getApplicationName() + ": shutting down servlet " + servletName );
      
      // Unlike startup in enable, errors here are neither caught nor wrapped.
      servlet.shutdown();

      if( Log.isLogging( DEPLOY_EVENT ) )
        Log.log( DEPLOY_EVENT, app.getApplicationName() + ": servlet " + servletName + " has been shut down" );        
    }
  }
  
  public boolean hasServlet( String servletName )
  {
    return getServlet( servletName ) != null;
  }
  
  /**
   * Servlet names are compared without regard to case, and the first match across all URLs is
   * returned. Before load, or without webServer URLs, there is no servlet.
   */
  private Config getServlet( String servletName )
  {
    // A URL that no longer parses is printed and skipped, and a port with no running server is
    // passed over.
    for( int i=0; webAppURLs != null && i<webAppURLs.length; i++ )
    {
      XURL url = null;
      try
      {
        url = new XURL( webAppURLs[ i ] );
      }
      catch( MalformedURLException mue )
      {
        mue.printStackTrace();
        continue;
      }
      
      WebServer webServer = WebServers.getWebServer( url.getPort() );
      
      if( webServer != null )
      {
        Enumeration configs = webServer.getContext( HTTP.getContextPath( url ) ).getConfigs().elements();
        while( configs.hasMoreElements() )
        {
          Config config = (Config) configs.nextElement();
          if( config.getServletName().equalsIgnoreCase( servletName ) )
            return config;
        }
      }
    }
    
    return null;
  }
  
  
  private String getContextPath( XURL url )
  {
    if( url.getFile() == null || url.getFile().length() == 1 )
      return "/";
    else
      return url.getFile();
  }

  
}
