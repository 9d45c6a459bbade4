package electric.server.http;

import electric.glue.config.GLUEConfig;
import electric.http.HTTPMessage;
import electric.net.socket.SocketServer;
import electric.registry.security.RegistryGuards;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.sessions.HTTPSession;
import electric.util.XURL;
import electric.util.product.Product;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.webserver.WebServers;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletException;

/**
 * This class is responsible for allocating instances of the WebServer class
 * that serve your GLUE web services. Each GLUE web service registers with a
 * WebServer at a given URL. The URL includes the network interface (host name
 * or ip address) as well as the port; its path is used as the context path.
 */

public final class HTTP
{
static Class _classServletServer;

/**
 * @see #startup(String,String)
 */

public static HTTPContext startup(
  String url )
  throws IOException
  {
  // A root of "/" means services are looked up from the top of the registry rather than under a
  // sub-path.
  return startup( url, "/" );
  }

/**
 * This method instructs GLUE to allocate a WebServer instance that will make
 * your services available at the specified url, using the given registry root.
 */

public static HTTPContext startup(
  String url,
  String registryRoot )
  throws IOException
  {
  return startup( url, registryRoot, null, null );
  }

/**
 * Loads the WebServer libraries and instructs GLUE to allocate a new instance
 * of the WebServer class to handle requests sent to the specified URL. The
 * returned context is configured to run a ServletServer.
 */

public static HTTPContext startup(
  String urlString,
  String http_registryRoot,
  String contextRoot,
  String baseUrl )
  throws IOException
  {
  // Server mode and product startup come before any WebServer is created, so that the server and
  // the servlets it hosts see GLUE already running as a server.
  GLUEConfig.runAsServer( true );
  Product.startup();

  // get server for the given url. create one if not present
  WebServer server = WebServers.startWebServer( urlString );
  
  // we start the server up on the implied port.  if port is 0 then we use
  // the actual port the server ended up on in the web service url.
  XURL xurl = getServerXURL( urlString, server.getXURL().getPort() );
  // The path part of the URL becomes the WebServer context root, so several services on one port
  // are told apart by path alone.
  String webServerRoot = getContextPath( xurl );

  // Without an explicit base URL the servlet config is keyed by the service URL, with the port the
  // server actually bound to.
  if ( baseUrl == null ) baseUrl = xurl.toString();

  // Setup config for http servlet
  if ( _classServletServer == null )
    {
    // The servlet class is looked up once and cached; a missing class surfaces as
    // NoClassDefFoundError rather than a checked exception.
    _classServletServer = classForName( "electric.server.http.ServletServer" );
    }
  
  Config config = new Config( baseUrl, _classServletServer.getName() );
  // ServletServer.init reads this parameter and registers itself under this URL with GLUE.
  config.addInitParameter( "electric.http.url", xurl.toString() );
  // When absent, ServletServer.setRoot falls back to "/" for the registry root.
  if ( http_registryRoot != null )
       config.addInitParameter( "httpRegistryRoot", http_registryRoot );

  HTTPContext context = new HTTPContext( contextRoot, new RegistryGuards( http_registryRoot ) );
  context.addConfig( "/", config );

  try
    {
    server.addContext( webServerRoot, context );
    }
  catch ( ServletException e )
    {
    // Callers see only IOException, so the servlet failure is kept only as message text.
    throw new IOException( e.toString() );
    }

  return context;
  }

/**
 * This method instructs GLUE to shutdown the WebServer instance
 * running at the specified url. 
 */

public static void shutdown(
  String urlstr )
  throws IOException, MalformedURLException
  {
  XURL url = new XURL( urlstr );
    
  // Servers are keyed by port, so a URL naming port 0 finds only a server registered under port 0.
  WebServer server = WebServers.getWebServer( url.getPort() );
  // Shutting down a URL with no running server is a no-op.
  if ( server == null ) return;
  
  // we start the server up on the implied port.  if port is 0 then we use
  // the actual port the server ended up on in the web service url.
  XURL xurl = getServerXURL( urlstr, server.getXURL().getPort() );
  // This has to match the root computed in startup, or the wrong context (or none) is removed.
  String root = getContextPath( xurl );
  
  // remove the one for the given root path and shutdown
  server.removeContext( root ).shutdown();

  // if no more contexts, then shutdown the entire server
  if ( server.getAllContexts().length == 0 ) server.shutdown();
  }

private static XURL getServerXURL(
  String urlstring,
  int  port )
  throws MalformedURLException
  {
  // Throws MalformedURLException for an unparsable URL before any server state is touched.
  XURL xurl = new XURL( urlstring );
  return new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
  }

/**
 * Returns the context path used in binding a ws to this server.
 * a null file or a file of a single character is considered "".
 */

public static String getContextPath(
  XURL xurl )
  {
  // if null, file, or just "/" then the path is empty.  otherwise it is the file.
  return ( xurl.getFile() != null ) && ( xurl.getFile().length() != 1 ) ? xurl.getFile() : "";
  }

/**
 * This method will instruct all WebServers to shutdown().
 */

public static void shutdown()
  {
  WebServers.shutdown();
  }

/**
 * This method allows you to globally specify the default number of TCP
 * connections that will be queued up waiting to be accepted.
 */

public static void setDefaultBacklog(
  int backlog )
  {
  SocketServer.setDefaultBacklog( backlog );
  }

/**
 * Returns the default number of TCP connections that will be
 * queued waiting to be accepted.
 */

public static int getDefaultBacklog()
  {
  return SocketServer.getDefaultBacklog();
  }

/**
 * This method allows you to specify the maximum number of outbound keep alive sockets to cache
 * at any one time.
 */

public static void setMaxOutboundKeepAlive(
  int size )
  {
  HTTPMessage.setMaxCacheSize( size );
  } 

/**
 * This method allows you to specify the maximum number of inbound keep alive sockets to  
 * maintain at any one time.
 * 
 * @param max maximum number of keep alive sockets
 */

public static void setMaxInboundKeepAlive(
  int max )
  {
  SocketServer.setMaxKeepAlive( max );
  }

/**
 * This method allows you to dynamically change the shared ThreadPool's max threads setting.
 * See the ThreadPool classes for more details.
 */

public static void setMaxThreads(
  int max )
  {
  ThreadPool.getShared().setMaxThreads( max );
  }

/**
 * This method allows you to specify the default timeout for HTTP sessions.
 */

public static void setSessionTimeout(
  int timeout )
  {
  HTTPSession.setDefaultTimeout( timeout );
  }

/**
 * Returns the default timeout for HTTP sessions.
 */

public static int getSessionTimeout()
  {
  return HTTPSession.getDefaultTimeout();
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
    // Turns a missing class into an Error so callers need no checked handling.
    throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
