package electric.http;

import electric.net.channel.IChannel;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ISource;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.Cookie;

/**
 * Controls the composition of an http request.
 */

public final class OutboundHTTPRequest implements IHTTPConstants
{
    /**
     * Written to and flushed by the header and body methods, so it must be set before any of them
     * run.
     */
    private  IChannel       channel;
    /**
     * Written verbatim at the end of the request line.
     */
    private  String         version     = "HTTP/1.1";
    private  String         method;
    private  String         uri;
    private  String         query;
    private  MIMEHeaders    headers = new MIMEHeaders();

    /**
     * Null means no body: writeSource writes nothing and canResendSource reports true.
     */
    private  ISource        source; //entity body
    /**
     * Keeps flushHeader from writing the header a second time.
     */
    private  boolean        flushedHeader = false;

    /**
     * Default constructor.
     */
    
    public OutboundHTTPRequest()
    {
    }

    /**
     * Constructor that takes a channel.
     * @param  channel  the channel for writing the request.
     */
    
    public OutboundHTTPRequest( IChannel channel )
    {
        this.channel = channel;
    }

    /**
     * Returns a string representation of the request.
     * @return a string representation of the request.
     */

    public String toString()
    {
        // Display form only: the line ends with '\n' rather than EOL, so it is not the wire
        // format.
        StringBuffer buffer = new StringBuffer();
        buffer.append( method ).append( ' ' ).append( uri );
        if ( query != null )
            buffer.append( '?' ).append( query );
        buffer.append( ' ' ).append( version ).append( '\n' );
        buffer.append( headers.toString() );
        return buffer.toString();
    }

    /**
     * Returns the channel that this request will use for writing.
     * @return the channel that this request will use for writing.
     */

    public IChannel getChannel()
    {
        return channel;
    }

    /**
     * Sets the channel that will be used for writing this request.
     * @param  channel  the channel that this request will use for writing
     */

    public void setChannel( IChannel channel )
    {
        this.channel = channel;
    }

    /**
     * Sets the version of http that will be used to make the request. 
     * The default value is "HTTP/1.1".
     * @param  version http version
     */    
    
    public void setVersion( String version )
    {
        this.version = version;
    }

    /**
     * Returns the version of the request.
     * @return version http version
     */
    
    public String getVersion()
    {
        return version;
    }

    /**
     * Returns the http method.
     * @return method http method
     */
    
    public String getMethod()
    {
        return method;
    }

    /**
     * Sets the method for the request.
     * @param  method method
     */
    
    public void setMethod( String method )
    {
        this.method = method;
    }
    
    /**
     * Returns the request URI.
     * @return request uri
     */

    public String getRequestURI()
    {
        return uri;
    }

    /**
     * Sets the request URI.
     * @param  uri request uri
     */

    public void setRequestURI( String uri )
    {
        this.uri = uri;
    }

    /**
     * Returns the query on the request.
     * @return query query
     */
    
    public String getQueryString()
    {
        return query;
    }

    /**
     * Sets the query string on the request.
     * @param  query  query
     */
    
    public void setQueryString( String query )
    {
        this.query = query;
    }

    /**
     * Writes the request header.
     * @throws IOException if an error occurs while writing to the channel.
     */

    public void writeHeader() throws IOException
    {
        OutputStream out = channel.getOutputStream();
        // Request line example: method "GET", uri "/a", query "x=1" gives "GET /a?x=1 HTTP/1.1"
        // followed by EOL. Strings are encoded with the platform default charset.
        out.write( method.getBytes() );
        out.write( ' ' );
        out.write( uri.getBytes() );
        if ( query != null )
        {
            out.write( '?' );
            out.write( query.getBytes() );
        }
        out.write( ' ' );
        out.write( version.getBytes() );
        out.write( EOL );

        // The blank line after the headers ends the header block, so anything written next is read
        // as the body.
        headers.writeHeaders( out );
        out.write( EOL );
    }

    /**
     * Flushes the request header to the channel if it hasn't been flushed yet. 
     * @throws IOException if an error occurs while trying to write the header.
     */

    public void flushHeader() throws IOException
    {
        // Only the first call writes; later calls do nothing until setFlushedHeader(false) is
        // called.
        if ( flushedHeader == false )
        {
            writeHeader();
            flushedHeader = true;
        }
    }

    /**
     * Sets if the request header has been flushed.
     * @param  flushedHeader  the request header has been flushed.
     */
    
    public void setFlushedHeader( boolean flushedHeader )
    {
        // Lets a caller mark the header as already written, or clear the mark so that flushHeader
        // writes it again.
        this.flushedHeader = flushedHeader;
    }

    /**
     * Returns the http headers being sent.
     * @return headers http headers being sent.
     */
    
    public MIMEHeaders getHeaders()
    {
        return headers;
    }

    /**
     * Sets a particular http header new value. Overrides a previous value if already
     * set.
     * @param  header  the http header to set.
     * @param  value  the value that the http header will have.
     */
    
    public void setHeader( String header, String value )
    {
        headers.setHeader( header, value );
    }

    /**
     * Adds a value to an http header.
     * @param  header  the http header to set.
     * @param  value  the value to add to header.
     */
    
    public void addHeader( String header, String value )
    {
        headers.addHeader( header, value );
    }

    /**
     * Sets the content length header. Any currently set length is overridden.
     * @param  length  number of bytes in the body of the request.
     */

    public void setContentLength( int length )
    {
        headers.setContentLength( length );
    }

    /**
     * Sets the content type header. Any currently set value is overridden.
     * @param  contentType  the MIME type of the body of the request.
     */
    
    public void setContentType( String contentType )
    {
        headers.setContentType( contentType );
    }

    /**
     * Adds a cookie to the request.
     * @param  cookie  a cookie to be send with the request.
     */
    
    public void addCookie( Cookie cookie )
    {
        // Cookie version 0 is sent as a plain "name=value" Cookie header; any other version goes
        // to addCookie1.
        if ( cookie.getVersion() == 0 )
            addCookie0( cookie );
        else
            addCookie1( cookie );
    }

    
    //add a cookie using version 0
    
    void addCookie0( Cookie cookie )
    {
        // Each cookie adds its own Cookie header rather than joining an existing one.
        headers.addHeader( "Cookie", cookie.getName() + "=" + cookie.getValue() );
    }
    
    //add a cookie using version 1
    
    void addCookie1( Cookie cookie )
    {
    }

    /**
     * Sets the entity body of the request.
     * @param  source out from which to source the body of the request.
     */
    
    public void setSource( ISource source )
    {
        // The source must not be null, because its length becomes the Content-Length header. Call
        // this again after changing the body so the header stays in step.
        this.source = source;
        setContentLength( source.getLength() );
    }

    /**
     * Returns the source of the body of the request.
     * @return the body of the request.
     */
    
    public ISource getSource()
    {
        return source;
    }

    /**
     * Writes out the body of the request.
     * @throws IOException if an error occurs while trying to write the body of 
     * the request.
     */

    public void writeSource() throws IOException
    {
        // Writes only the body. The header is written separately through writeHeader or
        // flushHeader.
        if ( source != null )
            source.write( channel.getOutputStream() );
    }

    /**
     * Determines if the source of the body of the can be resent more than once.
     * @return true if the source of the body of the can be resent more than once.
     */
    
    public boolean canResendSource()
    {
        // A request with no body can always be sent again.
        return source == null || source.canResend();
    }

    /**
     * Flushes the contents of this request to the underlying channel.
     * @throws IOException if an error occurs while trying to flush the request.
     */
    
    public void flush() throws IOException
    {
        // The header goes out first, so a flush never pushes body bytes ahead of the request line.
        flushHeader();
        channel.getOutputStream().flush();
    }

    /**
     * Sends request as is to a uri.
     * @param  uri  uri to which to send the request.
     * @param  maxTries  how many failed tries are made before the error is thrown.
     * @param  context  context of the request.
     * @throws IOException if an error occurs while trying to send the request.
     * @throws SecurityException if the request is not authorized to send to the uri.
     */
    
    public InboundHTTPResponse send( XURL uri, int maxTries, Context context ) throws IOException, SecurityException
    {
        return new HTTPMessage( this, uri, maxTries, context ).send();
    }


    /**
     * Do an http "GET" from a url.
     * @param  url url from which to perform the get
     * @param  context  context of the request.
     * @return the results of the get as a byte array.
     * @throws IOException if an error occurs while trying to do the get.
     * @throws SecurityException if the request is not authorized to send to the uri.
     */

    public byte[] get( String url, Context context ) throws IOException, SecurityException
    {
        XURL xurl = new XURL( url );

        setMethod( "GET" );
        setVersion( "HTTP/1.1" );
        // The port is always included, e.g. "example.org:80", even when it is the scheme default.
        setHeader( "Host", xurl.getHost() + ":" + xurl.getPort() );
        setHeader( "User-Agent", SERVER_TYPE );
        // Keep-Alive is asked for only when the context allows it; otherwise the server is told to
        // close.
        setHeader( "Connection", ( HTTPUtil.isKeepAlive( context ) ? "Keep-Alive": "Close" ) );
        setRequestURI( xurl.getFile() );

        // Allows up to 2 tries before the error is passed to the caller.
        InboundHTTPResponse response = send( xurl, 2, context );

        // the body, an error page too, is read before the channel is released
        try
        {
            byte data[] = Streams.readFully( response.getInputStream(), response.getContentLength() );

            if ( response.getStatus() != 200 )
            {
                String message = "http get error: "+url+" "+response.getMessage()+".";
                throw new IOException( message + " response code: "+response.getStatus() );
            }

            return data;
        }
        finally
        {
            response.close();
        }
    }
}
