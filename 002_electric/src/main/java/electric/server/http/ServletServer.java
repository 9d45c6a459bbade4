package electric.server.http;

import electric.application.Application;
import electric.server.IServer;
import electric.server.Servers;
import electric.servlet.httpget.HTTPGetServlet;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.product.Product;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ServletServer extends HttpServlet implements IServer, IHTTPConstants
{
private static Class[]   _handlerTypes = new Class[ 0 ];
/**
 * Handler classes must declare a public constructor taking one ServletServer; initHandlers relies
 * on this signature.
 */
private static final Class[] CTOR_TYPES = { classForName( "electric.server.http.ServletServer" ) };
private        IServletHandler[] _handlers = new IServletHandler[ 0 ];
private        String    _root;
private        XURL      _path;
private        HTTPGetServlet _httpGet;
private Application _app;

public String toString()
  {
  return "ServletServer( path=" + _path + ", root=" + _root + " )";
  }

protected void service(
  HttpServletRequest  request,
  HttpServletResponse response )
  throws ServletException, IOException
  {
  // These properties live on the thread context and are removed in the finally below, so they
  // never leak to the next request served on this thread.
  Context context = Context.thread();
  
  // so the GLUE objects running on this web server can get at the
  // http request and response objects
  context.setProperty( "httpRequest", request );
  context.setProperty( "httpResponse", response );
  // ObjectService reads "httpRequest" and "httpResponse" from here for session activation.
  context.setProperty( "httpServletConfig", getServletConfig() );

  try
    {
    // the homograft root that replaces the local host
    // (checked and set under the lock, so concurrent first requests add the server once)

    synchronized ( this )
      {
      if ( _path == null )
        {
        // in the case of webapps, use the context path as the homograft root
         String scheme = request.isSecure() ? "https" : "http";
         
        // Resolves the request's host name, so the registered URL uses the resolved name rather
        // than the literal Host value.
        InetAddress address = InetAddress.getByName( request.getServerName() );

        String host = address.getHostName()+":"+request.getServerPort();
                                     
        // on some servers the context path is "" when the deployment
        // is at the top level (i.e /adding.html ; /rpc/electric.wsil)
        // at least they didn't include the filename. The context is always
        // included in the cookies path, so if the file patten is "/rpc/*", the
        // cookie context will be "/rpc"

        
        String rooturi = request.getContextPath() + request.getServletPath();
        
        String url = scheme + "://" + host + rooturi;
        // Runs only on the first request of a webapp-deployed servlet that got no URL at init;
        // after that, _path is set.
        addServer( url );
        }
      }

    // Handlers are tried in the order they were added; the first one returning true ends the
    // request.
    for ( int i = 0; i < _handlers.length; i++ )
      {
      if ( _handlers[ i ].service( this, request, response ) )
        {
        return;
        }
      }
    
    // Reached only when no handler claimed the request; _httpGet is set only when the container
    // maps real paths, otherwise there is nothing to serve.
    if ( _httpGet != null ) _httpGet.service( request, response );  // try getting something from file system
    else response.sendError( HttpServletResponse.SC_NOT_FOUND );
    }
  catch ( RedirectException e )
    {
    // A RedirectException from any handler becomes an HTTP redirect to its path.
    response.sendRedirect( e.getPath() );
    }
  finally
    {
    // remove http properties from context
    context.removeProperty( "httpRequest" );
    context.removeProperty( "httpResponse" );
    context.removeProperty( "httpServletConfig" );
    }
  }

/**
 * Adds an HTTP handler class to the list of those that will be used in
 * answering HTTP requests made of this webserver.  In this manner is one
 * able to change how the server operates at a fundamental level. These
 * classes will be used by all subsequently created instances of ServletServer.
 */

public static void addHandlerType(
  Class handlerClass )
  {
  // Affects only servers created later, because each instance copies the list in initHandlers.
  _handlerTypes = (Class[])ArrayUtil.addElement( _handlerTypes, handlerClass );
  }

/**
 * Removes an HTTP handler from the list.  This removes one HTTP handler class
 * from the list.  The remainder of the list continues to be used for HTTP handler
 * services.
 */

public static void removeHandlerType(
  Class handlerClass )
  {
  _handlerTypes = (Class[])ArrayUtil.removeElement( _handlerTypes, handlerClass );
  }

/**
 * Adds an HTTP handler to the list of those that will be used in answering HTTP
 * requests made of this webserver instance. In this manner is one able to change
 * how the server operates at a fundamental level.
 */

public void addHandler(
  IServletHandler handler )
  {
  _handlers = (IServletHandler[])ArrayUtil.addElement( _handlers, handler );
  }

/**
 * removes an HTTP handler from the list.  This removes one HTTP handler from
 * the list.  The remainder of the list continues to be used for HTTP handler
 * services.
 */

public void removeHandler(
  IServletHandler handler )
  {
  _handlers = (IServletHandler[])ArrayUtil.removeElement( _handlers, handler );
  }

/**
 * Initializes the servlet.
 */

public void init(
  ServletConfig config )
  throws ServletException
  {
  super.init( config );

  // When GLUE is not yet running, this servlet is hosted inside a webapp and starts its own
  // Application rooted at the webapp directory.
  if ( !Product.isStarted() )
    {
    // determine application root and start the application
    String path = config.getServletContext().getRealPath("WEB-INF");
    // Cuts the path just before "WEB-INF", so it keeps the trailing separator; e.g.
    // "/srv/app/WEB-INF" gives "/srv/app/".
    String root = path.substring( 0, path.lastIndexOf( "WEB-INF" ) );

    _app = new Application( root );
    _app.setHosted( true );
    _app.start();

    // set class loader to servlet's class loader
    ClassLoaders.setClassLoader( getClass().getClassLoader() );
    }

  // The root has to be set before any commands run or any handler is created.
  setRoot( config.getInitParameter( "httpRegistryRoot" ) );

  String commands = config.getInitParameter( "electric.commands" );
  if ( commands != null )
    {
    try
      {
      executeCommands( config, commands );
      }
    catch ( Throwable e )
      {
      // Any failure while running the commands file aborts servlet initialization.
      throw new ServletException( e.toString() );
      }
    }
  
  String url = config.getInitParameter( "electric.http.url" );
  // When the parameter is missing, registration is deferred to the first request in service().
  if ( url != null ) addServer( url );
  }

/**
 * instantiates handlers - called after path has been set
 */

private void initHandlers() throws ServletException
  {
  for ( int i = 0; i < _handlerTypes.length; i++ )
    {
    try
      {
      Constructor ctor = _handlerTypes[ i ].getConstructor( CTOR_TYPES );
      // Each handler is built with this server, whose path is already set, as its constructor
      // argument.
      addHandler( (IServletHandler)ctor.newInstance( new Object[] { this } ) );
      }
    catch ( InvocationTargetException e )
      {
      // Reports the constructor's own exception rather than the reflection wrapper around it.
      throw new ServletException( e.getTargetException().toString() );
      }
    catch ( Exception e )
      {
      throw new ServletException( e.toString() );
      }
    }
  }

/**
 * called from init(), or from service() when no path has been set yet.
 */

private void addServer( String url ) throws ServletException
  {
  // The path has to be set first, since handlers built by initHandlers may read it.
  setPath( url );

  // is this appserver hosting files
  if ( getServletConfig().getServletContext().getRealPath( "somefile" ) != null )
    {
    _httpGet = new HTTPGetServlet();
    _httpGet.init( getServletConfig() );
    }
  
  // Calling this again would instantiate and append a second set of handlers.
  initHandlers();

  Servers.addServer( _path.toString(), this ); // register with GLUE
  }

public void destroy()
  {
  if ( _path != null ) Servers.removeServer( _path.toString() );
  if ( _app != null )
    {
    _app.stop();
    }
  }

/**
 * Returns the type of server this is.
 */

public String getType()
  {
  return "http";
  }

public String getRoot()
  {
  return _root;
  }

private void setRoot(
  String root )
  {
  // null gives the default root "/", "-" gives no root, and any other value is made to end with
  // "/"; e.g. "svc" gives "svc/".
  if ( root == null )
    {
    _root = "/";
    }
  else
  if ( root.equals( "-" ) )
    {
    _root = null;
    }
  else
  if ( root.endsWith( "/" ) )
    {
    _root = root;
    }
  else
    {
    _root = root + "/";
    }
  }

/**
 * Returns the base URL path of this server.
 */

public XURL getPath()
  {
  return _path;
  }

/**
 * Returns the part of <var>path</var> that follows the length of this server's
 * base file path, or null if no base path is set or <var>path</var> is not
 * longer than it.
 */

public String getPath(
  String path )
  {
  // Example: with base file "/glue" and path "/glue/x", the result is "/x"; a path equal to the
  // base gives null.
  if ( _path != null && path.length() > _path.getFile().length() )
    {
    return path.substring( _path.getFile().length() );
    }

  return null;
  }

private void setPath(
  String path )
  throws ServletException
  {
  try
    {
    // set the path
    _path = new XURL( path );
    }
  catch ( MalformedURLException e )
    {
    throw new ServletException( e.toString() );
    }
  }

private void executeCommands(
  ServletConfig config,
  String commands )
  throws Throwable
  {
  // The commands location is tried as a webapp resource first, then as a file path, then as a path
  // relative to the webapp's real root.
  InputStream in = config.getServletContext().getResourceAsStream( commands );
  if ( in == null )
    {
    // try on file system
    File file = new File( commands );
    if ( !file.exists() )
      {
      file = new File( config.getServletContext().getRealPath( commands ) );
      }
      
    if ( !file.exists() )
      {
      throw new IllegalArgumentException( "cannot find " + commands );
      }
      
    in = new FileInputStream( file );
    }

  byte[] bytes = Streams.readFully( in );
  // The stream is not closed if readFully throws.
  in.close();
  
  Commands.execute( new Document( bytes ) );
  }

static Class classForName(
  String classname )
  {
  try
    {
    return Class.forName( classname );
    }
  catch ( ClassNotFoundException e )
    {
    throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
