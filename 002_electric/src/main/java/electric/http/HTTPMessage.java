/*
 * Sends one outbound HTTP request and returns its response, handling pooled connections, proxies,
 * cookies, Basic authentication and failure logging. send() checks NetLog for an earlier failure,
 * resolves the proxy, then adds cookies and credentials. Next it loops: obtain a channel, write
 * the request, read the headers, record cookies, and replay once after a 401. The static pool and
 * realmCache are shared by every instance. Failures counted in clearChannel bound retries by
 * maxTries, while connect-type errors go to NetLog and are rethrown at once.
 */
package electric.http;

import electric.net.channel.ChannelPool;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.Credentials;
import electric.security.Login;
import electric.servlet.cookies.CookieHolder;
import electric.servlet.cookies.Cookies;
import electric.util.Base64;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

public final class HTTPMessage implements IHTTPConstants
{
/**
 * Maps a host XURL to a Hashtable of request URI to realm name. It is filled after a 401 challenge
 * and read by preAuthenticate, so later requests to that host send credentials up front.
 */
private static final Hashtable realmCache = new Hashtable();
/**
 * Holds kept-alive channels. A plain HTTP request through a proxy is keyed by the proxy; all
 * others are keyed by the target host.
 */
private static final ChannelPool pool = new ChannelPool();
private OutboundHTTPRequest request;
private InboundHTTPResponse response;
private XURL endpoint;
private XURL host;
private int maxTries;
private Context context;
private XURL proxy;
/**
 * Set on the first 401 replay, so a second 401 throws instead of looping.
 */
private boolean triedAuthentication;
/**
 * Counted by clearChannel. A failure on a channel reused from the pool is not counted, so a stale
 * pooled connection gets an extra attempt.
 */
private int failures;
private SocketChannel socketChannel;
private NetEvent previousEvent;
private boolean smartConnections;

public HTTPMessage( OutboundHTTPRequest request, XURL endpoint, int maxTries, Context context )
{
this.request = request;
this.endpoint = endpoint;
this.maxTries = maxTries;
this.context  = context;

// The TCP-level address of the endpoint. Its protocol "tcp" is what marks plain HTTP, as opposed
// to a secure route, in obtainChannel, releaseChannel and preAuthenticate.
host = HTTPUtil.getTCPXURL( endpoint );

String mode = (String)Context.getProperty( context, "smartConnections" );
// Accepts "true" or "yes" in any case. A missing or other value disables the check below.
smartConnections = "true".equalsIgnoreCase( mode ) || "yes".equalsIgnoreCase( mode );
}

public XURL getHost()
{
return host;
}

public InboundHTTPResponse send()
  throws IOException, SecurityException
  {
  // Read even without smart connections, because logAndRethrow and the success path both consult
  // it.
  previousEvent = NetLog.getEvent( endpoint );
  
  // without smart connections, always try regardless of earlier failures
   
  if( smartConnections )
    {
    // if event exists and the number of tries has run out then rethrow
    if( previousEvent != null )
      {
      // A recorded failure whose retry() returns false is rethrown without any network attempt.
      if( !previousEvent.retry() )
        {
        previousEvent.rethrow();
        }
      }
    }

  // The proxy must be known before preAuthenticate, which uses it to decide on
  // Proxy-Authorization.
  proxy = getProxy( context );

  writeCookies();
  
  preAuthenticate();

  // Cookies take their default path from the URI as given, not as made absolute for a proxy.
  String requestURI = request.getRequestURI();
  
  // Leaves only by returning a response or by an exception; a 401 replay or a retryable
  // IOException loops again.
  while( true )
    {
    try
      {
      if( Log.isLogging( HTTP_EVENT ) )
        {
        Log.log( HTTP_EVENT, "outbound request to "+host+'\n'+request+'\n' );
        }
      
      obtainChannel();
      writeRequest();
      readResponse();

      updateGLUEHosts();
      readCookies( requestURI );
      
      // False means no replay is needed. On success, earlier failure events for the endpoint are
      // cleared.
      if( !postAuthenticate() )
        {       
        if( previousEvent != null )
          {
          NetLog.removeEvents( endpoint );
          }
        
        // The channel stays open for reading the body: the finally block skips it because response
        // is set. The caller frees it through response.close(), which calls releaseChannel().
        return response;
        }
        
      // authorization was added, so send the request again
      }
    catch( ConnectException e )
      {
      // These exception types are logged and rethrown at once, without retry.
      logAndRethrow( e );
      }
    catch( java.io.InterruptedIOException e ) 
      {
      logAndRethrow( e );
      }
    catch( java.net.NoRouteToHostException e )
      {
      logAndRethrow( e );
      }
    catch( java.net.UnknownHostException e )
      {
      logAndRethrow( e );
      }
    catch( IOException e )
      {
      // Any other IOException closes the channel and may be retried.
      clearChannel();

      // For example, with maxTries 3 the third counted failure rethrows. A body that cannot be
      // resent also stops retries at once.
      if( failures >= maxTries || !request.canResendSource() )
        {
        logAndRethrow( e );
        }

      // fall through to try again
      }
    finally
      {
      // Frees a channel left open when no response object exists, e.g. when an unchecked exception
      // escapes before readResponse.
      if( socketChannel != null ) 
        {
        if( response == null )
          {
          releaseChannel();
          }
        }
      }
    }
  }

private void logAndRethrow( IOException e )
  throws IOException
  {
  clearChannel();

  // The same failure on the same endpoint bumps the existing event; otherwise a new event is
  // logged.
  if( previousEvent != null && previousEvent.matches( endpoint, e ) )
    {
    previousEvent.reoccurred();
    }
  else
    {
    NetLog.addEvent( new NetEvent( endpoint, e ) );
    }

  throw e;
  }

private void writeRequest()
  throws IOException
  {
  request.setChannel( socketChannel );
  // Resets the flag so the header is written again on every attempt, including retries and 401
  // replays.
  request.setFlushedHeader( false );
  request.flushHeader();
  request.writeSource();
  request.flush();
  }

private void readResponse()
  throws IOException
  {
  response = new InboundHTTPResponse( this );
  response.readHeaders();
  // For HTTP/1.0 the channel is kept only with "Connection: Keep-Alive"; otherwise it is kept
  // unless the header says "Close".
  socketChannel.setKeepAlive( response.isKeepAlive() );
  }

private void updateGLUEHosts()
  {
  // A response with an Optimizable header records the endpoint's host and port in NetLog.
  if( response.getHeader("Optimizable") != null )
    {
    NetLog.addOptimizableHost( endpoint.getHostAndPortXURL() );
    }
  }

private void writeCookies()
  {
  CookieHolder holders[] = Cookies.getCookieHolders( context );
  if( holders == null )
    {
    return;
    }
    
  for( int i=0; i<holders.length; i++ )
    {
    // see if cookie matches the requestURI - if so write it

    String path = holders[ i ].cookie.getPath();

    // do we have a match           
    if( path == null || request.getRequestURI().startsWith( path ) )
      {
      if( !holders[i].expired() )
        {
        // add cookie to request
        request.addCookie( holders[i].cookie );
        }
      }
    }
  }

private void readCookies( String requestURI )
  {
  // Null when there is no Set-Cookie header or parsing throws.
  Cookie cookies[] = response.getCookies( requestURI );
  if( cookies == null )
    {
    return;
    }
    
  for( int i=0; i<cookies.length; i++ )
    {
    Cookies.addCookie( context, cookies[ i ] );
    }
  }

public static void setMaxCacheSize( int size )
  {
  pool.setMaxCacheSize( size );
  }

/**
 * A pooled channel has keepAlive reset to false until readResponse sets it from the new response.
 * A new socket has Nagle's algorithm disabled.
 */
public static SocketChannel getChannel( XURL url )
  throws IOException
  {
  SocketChannel channel = (SocketChannel)pool.get( url );
  if( channel != null )
    {
    channel.setKeepAlive( false );
    return channel;
    }

  Socket socket = SocketFactories.createSocket( url );
  socket.setTcpNoDelay( true );

  return new SocketChannel( socket, url.getProtocol() );
  }

public void releaseChannel()
  throws IOException
  {
  // Kept-alive channels are marked as reused and pooled under the same key obtainChannel looks
  // them up by; others are closed.
  if ( socketChannel.getKeepAlive() )
    {
    socketChannel.setKeptAlive( true );

    if( proxy != null && host.getProtocol().equalsIgnoreCase( "tcp" ) )
      {
      pool.put( proxy, socketChannel );
      }
    else
      {
      pool.put( host, socketChannel );
      }
    }
  else
    {
    socketChannel.close();
    }
  }

public SocketChannel getChannel()
  {
  return socketChannel;
  }

private void obtainChannel()
  throws IOException
  {
  if( proxy == null )
    {
    socketChannel = getChannel( host );       // normal http or https connection 
    }
  else if( host.getProtocol().equalsIgnoreCase( "tcp" ) )
    {
    socketChannel = getHTTPProxyChannel();
    }
  else
    {
    socketChannel = getHTTPSProxyChannel();   // secure connection
    }
  }

/** 
 * Gets a connection to the proxy for a plain HTTP request.
 *
 * @exception IOException If the socket could not be created.
 */
private SocketChannel getHTTPProxyChannel()
  throws IOException
  {
  if( Log.isLogging( HTTP_EVENT ) )
    {
    Log.log( HTTP_EVENT, "route HTTP request via proxy at "+proxy );
    }

  // The URI is made absolute once; a retry or a replay after a 401 finds it so already.
  String requestURI = request.getRequestURI();
  if( requestURI.startsWith( "/" ) )
    {
    request.setRequestURI( "http://"+host.getHost()+":"+host.getPort()+requestURI );
    }

  return getChannel( proxy );
  }

/** 
 * Creates a HTTPS connection to route a secure message
 * thru a proxy.
 */
private SocketChannel getHTTPSProxyChannel()
  throws IOException
  {
  if( Log.isLogging( HTTP_EVENT ) )
    {
    Log.log( HTTP_EVENT, "route HTTPS request via proxy at "+proxy );
    }

  // Tunnels are pooled under the target host, so a kept-alive tunnel skips the CONNECT exchange.
  SocketChannel channel = (SocketChannel)pool.get( host );
  if( channel != null )
    {
    channel.setKeepAlive( false );
    return channel;
    }

  Socket socket = SocketFactories.createSocket( proxy );
  socket.setTcpNoDelay( true );

  // The CONNECT request travels over plain HTTP to the proxy and carries the proxy credentials if
  // any.
  SocketChannel tunnel = new SocketChannel( socket, "http" );

  OutboundHTTPRequest request = new OutboundHTTPRequest();
  request.setMethod( "CONNECT" );
  request.setVersion( "HTTP/1.1" );
  request.setRequestURI( host.getHost()+":"+host.getPort() );
  
  Credentials credentials = getProxyCredentials( context );
  if( credentials != null )
    {
    String loginData = credentials.user+":"+credentials.password;
    String encoded = Base64.toBase64( loginData.getBytes() );
    request.addHeader( "Proxy-Authorization", "Basic "+encoded );
    }
  
  request.setChannel( tunnel );
  request.flush();
  
  InboundHTTPResponse response = new InboundHTTPResponse( request );
  response.readHeaders();
  
  int status = response.getStatus();
  
  // 407 means the proxy rejected the credentials; any other status but 200 also fails.
  if( status == 407 )
    {
    throw new IOException( "failed proxy authentication" );
    }
  
  if( status != 200 )
    {
    throw new IOException( "could not create HTTPS tunnel, HTTP status code "+status );
    }

  // The connected tunnel socket is wrapped as a socket for the target host.
  socket = SocketFactories.createSocket( socket, host );

  return new SocketChannel( socket, host.getProtocol() );
  }

/**
 * Counts a failure when there was no channel or the channel was fresh. Close errors are ignored,
 * and the field is nulled so the finally in send() does not release it.
 */
private void clearChannel()
  {
  if( socketChannel == null )
    {
    failures++;
    }
  else
    {
    if( !socketChannel.getKeptAlive() )
      {
      failures++;
      }

    try
      {
      socketChannel.close();
      }
    catch( Exception e ) {}

    socketChannel = null;
    }
  }

private void preAuthenticate()
  {
  // A tunnelled HTTPS request goes to the target host, so its proxy credentials go only on the
  // CONNECT request.
  if( proxy != null && host.getProtocol().equalsIgnoreCase( "tcp" ) )
    {
    Credentials proxyCredentials = getProxyCredentials( context );
    if( proxyCredentials != null )
      {
      proxyAuthenticate( proxyCredentials );
      }
    } 
  
  // Explicit context credentials win; otherwise cached realms for this host are matched by URI
  // prefix.
  Credentials credentials = getCredentials( context );
  if( credentials != null )
    {
    authenticate( credentials );
    return;
    }
  
  if( realmCache.isEmpty() )
    {
    return;
    }
    
  Hashtable realms = (Hashtable)realmCache.get( host );
  if( realms == null )
    {
    return;
    }
    
  // Each matching prefix adds an Authorization header. The scan stops at the first matching realm
  // with no login credentials.
  Enumeration enumeration = realms.keys();
  while( enumeration.hasMoreElements() )
    {
    String uriPrefix = (String)enumeration.nextElement();
    if( request.getRequestURI().startsWith( uriPrefix ) )
      {
      String realmName = (String)realms.get( uriPrefix );
      credentials = Login.getCredentials( realmName );
      if( credentials == null )
        {
        return;
        }
      
      authenticate( credentials );
      }
    }
  }

private void authenticate( Credentials credentials )
  {
  String loginData = credentials.user+":"+credentials.password;
  String encoded = Base64.toBase64( loginData.getBytes() );
  request.addHeader( "Authorization", "Basic "+encoded );
  }

public void proxyAuthenticate( Credentials credentials )
  {
  String loginData = credentials.user+":"+credentials.password;
  String encoded = Base64.toBase64( loginData.getBytes() );
  request.addHeader( "Proxy-Authorization", "Basic "+encoded );
  }

private boolean postAuthenticate()
  throws SecurityException
  {
  // 407 throws, any status but 401 means done, and a second 401 throws. Otherwise each
  // WWW-Authenticate challenge adds credentials and true triggers a replay.
  int status = response.getStatus();
  
  if( status == 407 )
    {
    throw new SecurityException( "proxy authorization refused" );
    }
  
  if( status != 401 )
    {
    return false;
    }

  if( triedAuthentication )
    {
    throw new SecurityException( "authorization refused" );
    }

  Enumeration enumeration = response.getHeaders( "WWW-Authenticate" );
  if( enumeration.hasMoreElements() )
    {
    while( enumeration.hasMoreElements() )
      {
      String realmName = (String)enumeration.nextElement();
      authenticateRealm( realmName );
      }
    }
  
  triedAuthentication = true;
  return true;
  }

private void authenticateRealm( String line )
  throws SecurityException
  {
  // extract realm name

  StringTokenizer st = new StringTokenizer( line, " =" );
  // Splitting on space and '=' turns 'Basic realm="x"' into Basic, realm and "x", so the third
  // token is the quoted realm.
  st.nextToken();
  st.nextToken();
  String realmName = st.nextToken();

  // strip off ""
  realmName = realmName.substring( 1, realmName.length() -1 );

  // A challenged realm with no login credentials ends the request with SecurityException.
  Credentials credentials = Login.getCredentials( realmName );
  if( credentials == null )
    {
    throw new SecurityException( "no credentials for realm "+realmName );
    }

  addRealmName( realmName );
  authenticate( credentials );
  }

private synchronized void addRealmName( String realmName )
  {
  Hashtable realms = (Hashtable)realmCache.get( host );
  if( realms == null )
    {
    realmCache.put( host, realms = new Hashtable() );
    }
  
  // Keyed by the full request URI, so later requests that start with it match in preAuthenticate.
  realms.put( request.getRequestURI(), realmName );
  }

public static Credentials getCredentials( Context context )
  {
  // The password may be null when only authUser is set.
  String user = context.getStringProperty( "authUser" );
  if( user != null )
    {
    String password = context.getStringProperty( "authPassword" );
    return new Credentials( user, password );
    }
    
  return null;
  }

public static Credentials getProxyCredentials( Context context )
  {
  // Context properties are checked first, then application properties.
  String user = context.getStringProperty( "httpProxyUser" );
  if( user != null )
    {
    String password = context.getStringProperty( "httpProxyPassword" );
    return new Credentials( user, password );
    }
  
  user = Context.application().getStringProperty( "httpProxyUser" );
  if( user != null )
    {
    String password = Context.application().getStringProperty( "httpProxyPassword" );
    return new Credentials( user, password );
    }

  return null;
  }

public static XURL getProxy( Context context )
  {
  // first check context
  String host = context.getStringProperty( "httpProxyHost" );
  if( host != null )
    {
    // The port defaults to 8000, and the proxy XURL always uses protocol "tcp".
    int port = context.getIntProperty( "httpProxyPort", 8000 );
    return new XURL( "tcp", host, port, null, null );
    }
    
  // then application
  host = Context.application().getStringProperty( "httpProxyHost" );
  if( host != null )
    {
    int port = Context.application().getIntProperty( "httpProxyPort", 8000 );
    return new XURL( "tcp", host, port, null, null );
    }

  // else - must not have a proxy
  // note, will *not* check system prop http.proxyHost
  return null;
  }


}
