package electric.http;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.util.ArrayUtil;
import electric.util.Tokenizer;
import electric.util.XURL;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.Cookie;

/**
 * Response side of an HTTP exchange: status line, headers, cookies and a body stream on the same
 * channel the request used.
 */
public final class InboundHTTPResponse implements IHTTPConstants
{
private IChannel channel;
private String version;
private int status;
private String message;
private MIMEHeaders headers = new MIMEHeaders();
private String remoteEndpoint;
private HTTPMessage httpMessage;

/**
 * Used for the proxy CONNECT reply, which has no HTTPMessage, so getHost and close do nothing
 * useful for it.
 */
public InboundHTTPResponse( OutboundHTTPRequest request )
{
this.channel = request.getChannel();
this.remoteEndpoint = request.getRequestURI();
}

public InboundHTTPResponse( HTTPMessage message )
{
this.httpMessage = message;
this.channel = httpMessage.getChannel();
}

public String toString()
{
StringBuffer sb = new StringBuffer();
sb.append( version ).append( ' ' ).append( status ).append( ' ' );
sb.append( message ).append( '\n' ).append( headers.toString() );
return sb.toString();
}

/**
 * Returns version of HTTP response.
 */
public String getVersion()
{
return version;
}

/**
 * Returns HTTP status of response.
 */
public int getStatus()
{
return status;
}

/**
 * Returns HTTP message of response.
 */
public String getMessage()
{
return message;
}

/**
 * Returns true if the HTTP response indicates success.
 */
public boolean isOK()
{
return status == 200;
}

/**
 * Return host for which this is a response.
 */
public XURL getHost()
{
return httpMessage.getHost();
}

/**
 * Reads the status line and headers, skipping intermediate 100 responses.
 */
public void readHeaders()
  throws IOException
  {
  InputStream in = channel.getInputStream();

  String statusLine = Streams.readLine( in );
  if( statusLine == null )
    {
    throw new IOException( "input stream broken" );
    }  

Tokenizer tk = new Tokenizer( statusLine );

version = tk.nextToken();
// Assumes a numeric second token; a malformed status line throws NumberFormatException.
status = Integer.parseInt( tk.nextToken() );
tk.skipWhitespace();
message = tk.getRemainder();

headers.readHeaders( in );

// can get intermediate responses - if so keep reading
// HTTP/1.1 100 CONTINUE
if( status == 100 )
{
clearHeaders();
readHeaders();
}
}

public void clearHeaders()
{
headers.clearHeaders();
}

/**
 * Returns the header value for the specified header.
 */
public String getHeader( String name )
{
return headers.getHeader( name );
}

/**
 * Return an enumeration of all header values for the specified header.
 */
public Enumeration getHeaders( String name )
{
return headers.getHeaders( name );
}

/**
 * Returns the header value for the specified header as An integer. 
 */
public int getIntHeader( String name )
{
return headers.getIntHeader( name );
}

/**
 * Return true if the response contains a header value for the specified header.
 */
public boolean containsHeader( String name )
{
return headers.containsHeader( name );
}

/**
 * Return an enumeration of all header names.
 */
public Enumeration getHeaderNames()
{
return headers.getHeaderNames();
}

/**
 * Return the value of the Content-Length header as an integer.
 */
public int getContentLength()
{
return headers.getContentLength();
}

/** 
 * Returns the value of the Content-Type header.
 */
public String getContentType()
{
return headers.getContentType();
}

/* 
 * Return true if the channel should be kept open.
 */
public boolean isKeepAlive()
  {
  String connection = getHeader( "Connection" );
  
  // http 1.0 or 0.9 here
  if( getVersion().equals( "HTTP/1.0" ) )
    {
    // connection alive only if server asks for it
    return connection != null && connection.equalsIgnoreCase( "Keep-Alive" );
    }

  // if server says - dont keep alive then close
  return connection == null || !connection.equalsIgnoreCase( "Close" );
  }

/**
 * get the cookies set by the http response, or null if there are none
 */
public Cookie[] getCookies( String requestURI )
  {
  // Any parse error drops all cookies from this response and returns null instead of failing the
  // exchange.
  try
    {
    if( !containsHeader( "Set-Cookie" ) ) return null;

    Cookie cookies[] = new Cookie[0];

    Enumeration headers = getHeaders( "Set-Cookie" );
    while( headers.hasMoreElements() )
      {
      String text = (String)headers.nextElement();
      cookies = (Cookie[])ArrayUtil.addElements( cookies, Cookies.getSetCookies( text, requestURI ) );
      }

    return cookies;
    }
  catch( Exception e ) {}

  return null;
  }

/**
 * return an inputstream to the body of the response.
 */
public InputStream getInputStream()
  throws IOException
  {
  String header = getHeader( "Transfer-Encoding" );
  // Chunked bodies are decoded here; otherwise the raw channel stream is returned, and the caller
  // must honour Content-Length.
  if( header != null && header.toLowerCase().startsWith( "chunked" ) )
    {
    return new ChunkedInputStream( channel.getInputStream() );
    }
  
  return channel.getInputStream();
  }

/**
 * Releases the channel of the message that produced this response.
 */
public void close()
  throws IOException
  {
  if( httpMessage != null )
    {
    httpMessage.releaseChannel();
    }
  }

}
