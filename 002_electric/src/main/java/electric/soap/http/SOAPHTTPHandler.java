/*
 * Serves SOAP over HTTP on the server side. service claims a request only when it carries SOAP
 * markers, finds the target in the Registry by request path, reads the body as a plain or
 * multipart message, and passes it to the inherited invoke. The reply or fault is then written
 * back with matching status, headers and body. A failure during lookup or reading is answered
 * directly as a client fault, without reaching invoke.
 */
package electric.soap.http;

import electric.registry.Registry;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPEnvelopes;
import electric.soap.SOAPException;
import electric.soap.SOAPHandler;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.Strings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.Multipart;
import electric.util.mime.MultipartBuilder;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SOAPHTTPHandler extends SOAPHandler implements IServletHandler, IHTTPConstants {


	//***********************************************************************
	//*************************** Startup ***********************************
	//***********************************************************************
	
	public static void startup() {
		// Registers this handler class with the servlet server and installs the "soap-http"
		// registry; the Class object is cached in a static field after first lookup.
		ServletServer.addHandlerType( (soapHttpHandlerClass == null) ?
				(soapHttpHandlerClass = classForName( "electric.soap.http.SOAPHTTPHandler" )) :
				 soapHttpHandlerClass );
		
		Registry.addRegistry( "soap-http", new SOAPHTTPRegistry() );
	}
	
	
	/**
	 * Constructs HTTP Handler.
	 *
	 */
	public SOAPHTTPHandler( ServletServer server ) {
	}
	
	
	/**
	 * Service HTTP request.
	 *
	 */
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException {
		// Returning false leaves the request unhandled by this handler.
		if ( server.getRoot() == null ) return false;

		String contentType = request.getContentType();
		boolean hasMIMEContentType = HTTPUtil.isMultipart( contentType );
		
		// The request is claimed only when it has an Optimized header, a SOAPAction header or a
		// multipart content type; anything else returns false.
		boolean optimized = request.getHeader( "Optimized" ) != null;
		if ( optimized || (request.getHeader( "SOAPAction" ) != null) || hasMIMEContentType ) {
			if ( Log.isLogging( HTTP_EVENT ) ) Log.log( HTTP_EVENT, "request from " + request.getRemoteHost() + "\n" + request );
		} else {
			return( false );
		}

		// The server root joined with the request's path info is the key for the Registry lookup
		// and is also passed to invoke.
		String path = Strings.splice( server.getRoot(), request.getPathInfo() );
		SOAPMessage soapRequest = null, soapResponse = null;
		Object service = null;
		try {
			service = Registry.get( path );
			if ( hasMIMEContentType ) {
				soapRequest = readRequestWithAttachments( request, optimized, contentType, service );
			}
			else {
				soapRequest = readRequest( request, optimized );
			}

		} catch ( Throwable e ) {
			// Returns true because a fault response has already been written.
			writeException( e, request, response );
			return( true );
		}

		// Errors during invocation come back as a fault message from invoke; null means a one-way
		// operation, which is answered with an empty envelope.
		soapResponse = invoke( soapRequest, service, path, null );
		if ( soapResponse == null ) {
			// An empty literal envelope in the default schema becomes the 200 reply.
			soapResponse = new SOAPMessage();
			soapResponse.setDocument( SOAPEnvelopes.newLiteralEnvelope( SchemaProperties.getDefaultSchema() ) );
		}

		if ( soapResponse.hasAttachments() ) {
			writeResponseWithAttachments( soapResponse, request, response );
		}
		else {
			writeResponse( soapResponse, request, response );
		}

		return( true );
	}




	/**
	 * Reads the body up to the declared content length, and the Optimized header decides how the
	 * bytes are parsed.
	 */
	private SOAPMessage readRequest( HttpServletRequest request, boolean optimized ) throws IOException, ParseException {
		byte[] buffer = Streams.readFully( request.getInputStream(), request.getContentLength(), HTTP_EVENT );

		SOAPMessage soapRequest = new SOAPMessage();
		soapRequest.setBytes( buffer, optimized );

		return( soapRequest );
	}


	/**
	 * The start part of the multipart body holds the envelope and the other parts become
	 * attachments. The service's Context is used only when the registry entry is an IService.
	 */
	private SOAPMessage readRequestWithAttachments( HttpServletRequest request, boolean optimized, String contentType, Object service ) throws IOException, ParseException {
		
		String location = request.getHeader( "Content-Location" );
		// use the service's context, if it has one
		Context context = (service instanceof IService) ? ((IService) service).getContext() : null;
		ServletInputStream in = request.getInputStream();
		Multipart multipart = new Multipart( in, contentType, location , context);
		
		// read soap request
		MIMEData startPart = multipart.getStartPart();  // get the part with the corresponding start id
		startPart.getInputStream();
		startPart.getContentLength();
		// Reads the start part fully, up to its own content length.
		byte[] buffer = Streams.readFully( startPart.getInputStream(), startPart.getContentLength() );
		
		SOAPMessage soapRequest = new SOAPMessage();
		soapRequest.setBytes( buffer, optimized );
		soapRequest.setAttachments( multipart.getOtherParts() );
		
		return( soapRequest );
	}
	
	


	/**
	 * Status and headers are set before the body is written.
	 */
	private void writeResponse( SOAPMessage response, HttpServletRequest request, HttpServletResponse httpResponse ) throws IOException {
		writeStatusAndHeaders( response, httpResponse );

		HTTPServletUtil.writeContent( request, httpResponse, response.getBytes() );
	}
	
	
	/**
	 * The envelope goes into the multipart body with a text/xml UTF-8 header, next to the
	 * attachments. The HTTP content type and length come from the builder, and its stream is
	 * closed even if writing fails.
	 */
	private void writeResponseWithAttachments( SOAPMessage response, HttpServletRequest request, HttpServletResponse httpResponse ) throws IOException {
		writeStatusAndHeaders( response, httpResponse );

		// use a multipartBuilder object to build the response
        MIMEHeaders headers = new MIMEHeaders();
        headers.setHeader( "Content-Type", "text/xml; charset=UTF-8" );
        MIMEData[] attachments = response.getAttachments();
        MultipartBuilder builder = new MultipartBuilder( attachments, response.getBytes(), headers);
        
		//Write out the content
        httpResponse.setContentType( builder.getContentType() );
        InputStream in = builder.getInputStream();
    	int contentLength = builder.getContentLength();
    	try {
    		HTTPServletUtil.writeContent( request, httpResponse, in, contentLength );
    	} finally {
    		in.close();
    	}
	}


	private void writeException( Throwable exception, HttpServletRequest request, HttpServletResponse response ) throws IOException {
		
		SOAPMessage soapMessage = new SOAPMessage();
		// Any reading or lookup failure is reported as a CLIENT fault whose text is the
		// exception's toString.
		soapMessage.setException( new SOAPException( exception.toString(), SOAPException.CLIENT ) );
		
		writeStatusAndHeaders( soapMessage, response );

		HTTPServletUtil.writeContent( request, response, soapMessage.getBytes() );
	}
	

	/**
	 * A fault gives status 500 and anything else gives 200. Every value of every message header is
	 * copied with addHeader, so repeated headers keep all their values. Optimized replies get only
	 * the Optimized marker, while standard ones also get Date, a text/xml content type and Server.
	 */
	private void writeStatusAndHeaders( SOAPMessage response, HttpServletResponse httpResponse ) {
		if ( !response.isException() ) {
			httpResponse.setStatus( 200 );
		} else {
			httpResponse.setStatus( 500 );
		}

		MIMEHeaders headers = response.getMIMEHeaders();
		if ( headers != null ) {
			Enumeration names = headers.getHeaderNames();
			while( names.hasMoreElements() ) {
				String name = (String) names.nextElement();
				Enumeration values = headers.getHeaders( name );
				while( values.hasMoreElements() ) {
					httpResponse.addHeader( name, (String) values.nextElement() );
				}
			}
		}

		if ( response.isOptimized() ) {
			httpResponse.setHeader( "Optimized", "true" );
		} else {
			httpResponse.setDateHeader( "Date", System.currentTimeMillis() );
			httpResponse.setContentType( "text/xml; charset=UTF-8" );
			httpResponse.setHeader( "Server", SERVER_TYPE );
		}
	}

	//***********************************************************************
	//************************* Initialize **********************************
	//***********************************************************************

	static Class soapHttpHandlerClass;

	/**
	 * Converts a missing class into NoClassDefFoundError during startup.
	 */
	static Class classForName( String name ) {
		try {
			return( Class.forName( name ) );
		} catch ( ClassNotFoundException e ) {
			throw( new NoClassDefFoundError( e.getMessage() ) );
		}		
	}	
}
