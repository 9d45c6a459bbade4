package electric.webserver;

import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketServer;
import electric.security.IGuard;
import electric.servlet.HTTPContext;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.servlet.ServletEngine;
import electric.servlet.util.HTTPServletUtil;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * an embedded webserver

 <blockquote><pre>
     import electric.webserver.WebServer;
     import electric.servlet.HTTPContext;
     import java.io.IOException;

	 public class Web2Go extends HTTPContext
	 {
		 public static void main( String args[] ) throws IOException
		 {
			 WebServer server = new WebServer( "http://localhost:8080" );
			 server.addContext( "", new Web2Go() );
			 server.startup();
		 }
	 }
 </pre></blockquote>

 * the default directory will be ".".  you can override that using the setDocBase method
 */

public final class WebServer implements IChannelSink, IHTTPConstants
{
	private static int defaultTimeout = 15000;
	private ServletEngine servletEngine;
	private HTTPContext defaultContext;
	private SocketServer socketServer;
	private XURL xurl;
	private int timeout;
	
	/**
	 * creates a webserver
	 * @exception java.io.IOException on failure
	 */
	public WebServer( String url ) throws IOException
	{
		this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog() );
	}

	/**
	 * create a webserver using the specified thread pool
	 * @exception java.io.IOException on failure
	 */
	public WebServer( String url, ThreadPool threadPool, int backlog ) throws IOException
	{
		this.servletEngine = new ServletEngine( this );
		this.defaultContext = new HTTPContext( "." );
		
		// Each server copies the default when it is built, so changing the default later leaves
		// existing servers unchanged.
		setTimeout( defaultTimeout );
		
		xurl = new XURL( url );
		XURL tcpxurl = HTTPUtil.getTCPXURL( xurl );
		socketServer = new SocketServer( tcpxurl, backlog, threadPool, this );

		//	get real port		
		if ( xurl.getPort() == 0 )
		{
			int port = socketServer.getXURL().getPort();
			xurl = new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
		}
		
		// The server is registered under its real port, and shutdown removes it by the same port.
		WebServers.addWebServer( xurl.getPort(), this );
		
		try
		{
			// The default context at "" serves files from the doc base, which is "." unless
			// setDocBase changes it. A ServletException is rethrown as an IOException to fit this
			// constructor's signature.
			servletEngine.addContext( "", defaultContext );
		} catch ( ServletException e )
		{
			throw new IOException( e.toString() );
		}
	}

	/**
	 * @exclude
	 */
	public boolean service( IChannel channel ) throws IOException
	{
		SocketChannel socketChannel = (SocketChannel)channel;
		
		// The timeout is applied to each channel before the headers are read, so a stalled client
		// cannot hold a worker indefinitely.
		socketChannel.setTimeout( timeout );
		
		InboundHTTPRequest request = new InboundHTTPRequest(socketChannel);

		request.readHeaders();

		// Whether the connection stays open follows what the request asked for.
		socketChannel.setKeepAlive( request.isKeepAlive() );
		
		OutboundHTTPResponse response = new OutboundHTTPResponse( request );
		
		try
		{
			servletEngine.service( request.getRequestURI(), request, response );
			response.flushBuffer();
			// Without a content length, the client can only find the end of the body when the
			// connection closes, so the channel is closed here.
			if ( response.getContentLength() == -1 )
				channel.close();
			
			return true;
			
		} catch ( ServletException e )
		{
			StringWriter writer = new StringWriter();
			e.printStackTrace( new PrintWriter( writer ) );
			response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			// escape markup so the trace is shown as text
			String trace = Strings.replace( Strings.replace( Strings.replace( writer.toString(), "&", "&amp;" ), "<", "&lt;" ), ">", "&gt;" );
			// Newlines are turned into <br> only after escaping, so these inserted tags are not
			// escaped themselves.
			HTTPServletUtil.writeContent( request, response, Strings.replace( trace, "\n", "<br>" ).getBytes() );
			response.flushBuffer();
			
			// On this error path the client gets a 500 page holding the escaped stack trace, and
			// false is returned.
			return false;
		}
	}
	
	/** returns the address this server is listening on */
	public XURL getXURL()
	{
		return xurl;
	}

	public void startup() throws IOException
	{
		socketServer.startup();
	}
	
	/** 
	 * shutdown a webserver
	 * @exception java.io.IOException on failure
	 */
	public void shutdown() throws IOException
	{
		// The servlet engine is stopped first, then the listener, and finally the port
		// registration is dropped.
		servletEngine.shutdown();
		
		socketServer.shutdown();
		
		WebServers.removeWebServer( xurl.getPort() );
	}

	/**
	 * adds an context handler corresponding to the specified path prefix
	 * @param path path the context corresponds to
	 * @param httpContext context to associate with the specified path
	 */
	public void addContext( String path, HTTPContext httpContext ) throws ServletException
	{
		// With this overload, any context already mapped to the path is replaced.
		addContext( path, httpContext, true );
	}

	/**
	 * adds an context handler corresponding to the specified path prefix
	 * @param path path the context corresponds to
	 * @param httpContext context to associate with the specified path
	 * @param overwrite set to overwrite a context that is already mapped to the specified path
	 */
	public void addContext( String path, HTTPContext httpContext, boolean overwrite ) throws ServletException
	{
		servletEngine.addContext( path, httpContext, overwrite );
	}

	/** removes the context at the specified path*/
	public HTTPContext removeContext( String path )
	{
		return servletEngine.removeContext( path );
	}

	/** returns the context corresponding to the path */
	public HTTPContext getContext( String path )
	{
		return servletEngine.getContext( path );
	}

	/** returns an array containing all registered contexts */
	public HTTPContext[] getAllContexts()
	{
		return servletEngine.getAllContexts();
	}
	
	/**
	 * set the number of milliseconds after which any data transfer will time out
	 */
	public void setTimeout( int timeout )
	{
		this.timeout = timeout;
	}

	/** get the transfer timeout  */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * set the default transfer timeout
	 * @param timeout timeout in milliseconds
	 */
	public static void setDefaultTimeout( int timeout )
	{
		defaultTimeout = timeout;
	}

	/** return the default transfer timeout  */
	public static int getDefaultTimeout()
	{
		return defaultTimeout;
	}

	/** set document base of the mapped fileset */
	public void setDocBase( String docBase )
	{
		defaultContext.setDocBase( docBase );
	}

	/** returns the document base of the mapped fileset */
	public String getDocBase()
	{
		return defaultContext.getDocBase();
	}

	/** add a default filename to check for in the case the request uri is a directory */
	public void addWelcomeFile( String welcomeFile )
	{
		defaultContext.addWelcomeFile( welcomeFile );
	}

	/** remove a default filename */
	public void removeWelcomefile( String name )
	{
		defaultContext.removeWelcomeFile( name );
	}
	
	/**
	 * adds a guard to the default context
	 *
	 * @param name a <code>String</code> value
	 * @param guard an <code>IGuard</code> value
	 */
	public void addGuard(String name, IGuard guard)
	{
		defaultContext.addGuard( name, guard );
	}
}
