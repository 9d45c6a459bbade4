/*
 * A servlet response that collects the body in a byte buffer and writes it to the request's
 * channel. Both getOutputStream and getWriter feed a ResponseOutputStream, which hands the buffer
 * to writeBuffer once it reaches bufferSize. The first writeBuffer sends the HTTP/1.1 status line
 * and headers and marks the response committed, after which status and header changes no longer
 * reach the client and resetting throws. sendError and sendRedirect discard the uncommitted body
 * before writing their own status.
 */
package electric.servlet;

import electric.servlet.cookies.Cookies;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response to one InboundHTTPRequest, written to the request's channel. The body is
 * buffered; the status line and headers go out when the buffer first overflows or is flushed,
 * after which the response is committed.
 */

public final class OutboundHTTPResponse implements HttpServletResponse, IHTTPConstants
{
	/**
	 * Default size at which buffered body bytes are sent; setBufferSize may change it only before
	 * any body is written.
	 */
	private static final int BUFFER_SIZE = 8192;

	private InboundHTTPRequest request;
	private Config config;
	/**
	 * Starts as 200; while message is null, getMessage derives the reason phrase from the status.
	 */
	private int status = SC_OK;
	private String message;
	private MIMEHeaders headers = new MIMEHeaders();
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private int bufferSize = BUFFER_SIZE;
	/**
	 * Set once the status line and headers are written; from then on resetBuffer, reset and
	 * setBufferSize throw IllegalStateException.
	 */
	private boolean committed;
	private ServletOutputStream outputStream;
	private PrintWriter writer;
	private Locale locale = Locale.getDefault();

	/**
	 * Creates the response to the specified request and hands it to the request.
	 */

	public OutboundHTTPResponse( InboundHTTPRequest request )
	{
		this.request = request;
		request.setHTTPResponse( this );
	}

	public String toString()
	{
		return status + " " + getMessage() + "\n" + headers.toString();
	}

	public void setConfig( Config config )
	{
		this.config = config;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Returns the content length, -1 if it is not set.
	 */

	public int getContentLength()
	{
		return headers.getContentLength();
	}

	// status

	public void setStatus( int status )
	{
		this.status = status;
		// Clearing the message keeps a custom reason set with setStatus(int, String) from being
		// paired with a new code.
		this.message = null;
	}

	public void setStatus( int status, String message )
	{
		this.status = status;
		this.message = message;
	}

	/**
	 * Replaces the body with a short HTML page that gives the status and the message.
	 */

	public void sendError( int status, String message ) throws IOException
	{
		// Throws if already committed, since the error page must replace the body before headers
		// go out.
		resetBuffer();
		setStatus( status );
		// Example: sendError(404, null) gives the text "404 Not Found" in both the title and the
		// heading.
		String text = status + " " + escape( message == null ? getMessage() : message );
		byte[] page = ("<html><head><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>").getBytes();
		setContentType( "text/html" );
		// The length is the byte count of the encoded page, which getBytes takes in the platform
		// default charset.
		setContentLength( page.length );
		// Written straight into the buffer without the overflow check, so the page stays buffered
		// until flushBuffer.
		buffer.write( page, 0, page.length );
	}

	public void sendError( int status ) throws IOException
	{
		sendError( status, null );
	}

	/**
	 * Redirects the client with a 302 to the location, made absolute against the request.
	 */

	public void sendRedirect( String location ) throws IOException
	{
		resetBuffer();
		setStatus( SC_MOVED_TEMPORARILY );

		// A relative location is spliced onto the head of the request URI, then prefixed with the
		// scheme and host.
		if ( !XURL.hasProtocol( location ) )
		{
			if ( !location.startsWith( "/" ) )
				location = Strings.splice( Strings.head( request.getRequestURI(), '/' ), location );

			// The Host header is preferred so the redirect keeps the name the client used;
			// otherwise server name and port are joined, such as "localhost:8080".
			String host = request.getHeader( "Host" );
			if ( host == null )
				host = request.getServerName() + ":" + request.getServerPort();

			location = request.getScheme() + "://" + host + location;
		}

		setHeader( "Location", location );
		// A zero length lets writeHeaders keep the connection alive, since an unset length (-1)
		// forces "close".
		setContentLength( 0 );
	}

	// headers

	public void addCookie( Cookie cookie )
	{
		// Version 0 cookies go out as Set-Cookie, any other version as Set-Cookie2.
		headers.addHeader( cookie.getVersion() == 0 ? "Set-Cookie" : "Set-Cookie2", Cookies.toString( cookie ) );
	}

	public boolean containsHeader( String name )
	{
		return headers.containsHeader( name );
	}

	public void setHeader( String name, String value )
	{
		headers.setHeader( name, value );
	}

	public void addHeader( String name, String value )
	{
		headers.addHeader( name, value );
	}

	public void setIntHeader( String name, int value )
	{
		headers.setIntHeader( name, value );
	}

	public void addIntHeader( String name, int value )
	{
		headers.addIntHeader( name, value );
	}

	public void setDateHeader( String name, long date )
	{
		headers.setDateHeader( name, date );
	}

	public void addDateHeader( String name, long date )
	{
		headers.addDateHeader( name, date );
	}

	public void setContentLength( int length )
	{
		headers.setContentLength( length );
	}

	public void setContentType( String type )
	{
		headers.setContentType( type );
	}

	/**
	 * Returns the charset of the content type, ISO-8859-1 if none is given.
	 */

	public String getCharacterEncoding()
	{
		String encoding = headers.getCharacterEncoding();
		return encoding == null ? "ISO-8859-1" : encoding;
	}

	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}

	// session ids travel in cookies only, so urls are left as they are

	public String encodeURL( String url ) { return url; }
	public String encodeRedirectURL( String url ) { return url; }
	public String encodeUrl( String url ) { return url; }
	public String encodeRedirectUrl( String url ) { return url; }

	// body

	public ServletOutputStream getOutputStream() throws IOException
	{
		// The stream and the writer are exclusive; repeated calls return the same stream.
		if ( writer != null )
			throw new IllegalStateException( "cannot call getOutputStream, getWriter already called" );

		if ( outputStream == null )
			outputStream = new ResponseOutputStream();

		return outputStream;
	}

	public PrintWriter getWriter() throws IOException
	{
		if ( writer != null )
			return writer;

		if ( outputStream != null )
			throw new IllegalStateException( "cannot call getWriter, getOutputStream already called" );

		// The charset is read only here, so a setContentType after getWriter does not change how
		// the writer encodes.
		writer = new PrintWriter( new OutputStreamWriter( new ResponseOutputStream(), getCharacterEncoding() ));
		return writer;
	}

	public void setBufferSize( int size )
	{
		if ( buffer.size() > 0 || committed )
			throw new IllegalStateException( "cannot set the buffer size after content is written" );

		bufferSize = size;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public boolean isCommitted()
	{
		return committed;
	}

	public void resetBuffer()
	{
		if ( committed )
			throw new IllegalStateException( "response already committed" );

		// Pending writer text is flushed into the buffer first so it is discarded along with it
		// instead of surfacing after the reset.
		if ( writer != null )
			writer.flush();

		buffer.reset();
	}

	public void reset()
	{
		resetBuffer();
		// reset also drops all headers and returns to 200 with the default reason.
		headers.clearHeaders();
		setStatus( SC_OK );
	}

	/**
	 * Writes the status line and headers if not yet written, then the buffered body.
	 */

	public void flushBuffer() throws IOException
	{
		// Pushes any text still held by the writer into the buffer before the buffer is written
		// out.
		if ( writer != null )
			writer.flush();

		writeBuffer();
		request.getChannel().getOutputStream().flush();
	}

	private void writeBuffer() throws IOException
	{
		OutputStream out = request.getChannel().getOutputStream();

		// Headers go out exactly once, before the first body bytes.
		if ( !committed )
		{
			committed = true;
			writeHeaders( out );
		}

		buffer.writeTo( out );
		buffer.reset();
	}

	private void writeHeaders( OutputStream out ) throws IOException
	{
		// Without keep-alive or a known length the client can only find the body's end when the
		// connection closes, so "close" is sent; an HTTP/1.0 client otherwise gets an explicit
		// Keep-Alive, which HTTP/1.1 assumes by default.
		if ( !request.isKeepAlive() || getContentLength() == -1 )
			headers.setHeader( "Connection", "close" );
		else if ( "HTTP/1.0".equals( request.getVersion() ))
			headers.setHeader( "Connection", "Keep-Alive" );

		// The status line always says HTTP/1.1, whatever the request's version.
		out.write( ("HTTP/1.1 " + status + " " + getMessage()).getBytes() );
		out.write( EOL );
		headers.writeHeaders( out );
		out.write( EOL );
	}

	private String getMessage()
	{
		if ( message != null )
			return message;

		// A code not listed gets an empty reason, giving a line such as "HTTP/1.1 299 ".
		switch ( status )
		{
			case SC_OK : return "OK";
			case SC_NO_CONTENT : return "No Content";
			case SC_PARTIAL_CONTENT : return "Partial Content";
			case SC_MOVED_PERMANENTLY : return "Moved Permanently";
			case SC_MOVED_TEMPORARILY : return "Found";
			case SC_NOT_MODIFIED : return "Not Modified";
			case SC_BAD_REQUEST : return "Bad Request";
			case SC_UNAUTHORIZED : return "Unauthorized";
			case SC_FORBIDDEN : return "Forbidden";
			case SC_NOT_FOUND : return "Not Found";
			case SC_REQUESTED_RANGE_NOT_SATISFIABLE : return "Requested Range Not Satisfiable";
			case SC_INTERNAL_SERVER_ERROR : return "Internal Server Error";
			case SC_NOT_IMPLEMENTED : return "Not Implemented";
			case SC_SERVICE_UNAVAILABLE : return "Service Unavailable";
			default : return "";
		}
	}

	private static String escape( String text )
	{
		// The ampersand is replaced first so the entities added for angle brackets are not escaped
		// again.
		return Strings.replace( Strings.replace( Strings.replace( text, "&", "&amp;" ), "<", "&lt;" ), ">", "&gt;" );
	}

	/**
	 * Writes into the response buffer, sending it on whenever it fills.
	 */

	private final class ResponseOutputStream extends ServletOutputStream
	{
		public void write( int b ) throws IOException
		{
			buffer.write( b );
			// The check is >=, so one large write can send more than bufferSize bytes at once;
			// with 8192, writing 8192 bytes sends the headers and all of them.
			if ( buffer.size() >= bufferSize )
				writeBuffer();
		}

		public void write( byte[] bytes, int offset, int length ) throws IOException
		{
			buffer.write( bytes, offset, length );
			if ( buffer.size() >= bufferSize )
				writeBuffer();
		}

		public void flush() throws IOException
		{
			// Before commit, flush leaves bytes buffered so headers such as the content length can
			// still change; this is also what a writer flush reaches.
			if ( committed )
				writeBuffer();
		}
	}
}
