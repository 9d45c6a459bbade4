/*
 * Sends SOAP messages over HTTP for SOAPReference. A message becomes a POST to the endpoint, with
 * a single body or a multipart body when it has attachments. HTTPMessage sends it with the shared
 * attempt count, and the reply is read back into a SOAPMessage. Network exceptions are mapped to
 * java.rmi exceptions that name the endpoint URL.
 */
package electric.soap.http;

import electric.http.HTTPMessage;
import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.SOAPMessage;
import electric.soap.SOAPReference;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ArraySource;
import electric.util.io.StreamSource;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.Multipart;
import electric.util.mime.MultipartBuilder;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

public final class SOAPHTTPReference extends SOAPReference implements IHTTPConstants {

	/**
	 * Static, so setMaxRetries changes the attempt count for every reference; it is handed to
	 * HTTPMessage on each send.
	 */
	private static int MAX_TRIES = 2;


	public SOAPHTTPReference( WSDL wsdl, XURL xurl ) {
		super( wsdl, xurl );
	}


	public SOAPHTTPReference( XURL xurl ) {
		super( xurl );
	}


	/**
	 * Used in the request and response log lines written by SOAPReference.
	 */
	public String toString() {
		return endpoint.toString();
	}


	/**
	 * Sets the maximum number of attempts to invoke a soap method if it is not initially
	 * successful. Defaults to 2.
	 *
	 * @param 	maxRetries the number of times to attempt an invocation
	 */
	public static void setMaxRetries( int maxRetries ) {
		MAX_TRIES = maxRetries;
	}

	
	public static int getMaxRetries() {
		return MAX_TRIES;
	}


	/**
	 * The order of the catches matters: SecurityException and RemoteException pass through
	 * unchanged before the broad Exception clause can wrap them. A refused connection becomes
	 * java.rmi.ConnectException, and an unknown host or an unreachable route both become
	 * java.rmi.UnknownHostException; anything else becomes RemoteException with the original text.
	 */
	public SOAPMessage invoke( SOAPMessage soapRequest, SOAPOperation operation, Object[] values, Context context ) throws RemoteException, SecurityException {
		try {
			return invoke( soapRequest, context );

		} catch( SecurityException e ) {
			throw( e );

		} catch( RemoteException e ) {
			throw( e );

		} catch( ConnectException e ) {
			throw new java.rmi.ConnectException( "url = " + endpoint.toString() );

		} catch( UnknownHostException e ) {
			throw new java.rmi.UnknownHostException( "url = " + endpoint.toString() );

		} catch( NoRouteToHostException e ) {
			throw new java.rmi.UnknownHostException( "url = " + endpoint.toString() );

		} catch( Exception e ) {
			throw new RemoteException( e.toString() );
		}
	}





	/**
	 * The response is closed in finally, on success and on error alike.
	 */
	public SOAPMessage invoke( SOAPMessage soapRequest, Context context ) throws IOException, ParseException, SecurityException {
		OutboundHTTPRequest request;
		InboundHTTPResponse response = null;

		if ( soapRequest.hasAttachments() ) {
			request = writeRequestWithAttachments( soapRequest, context );
		}
		else {
			request = writeRequest( soapRequest, context );
		}

		response = new HTTPMessage( request, endpoint, MAX_TRIES, context ).send();
		try {
			if ( Log.isLogging( HTTP_EVENT ) ) Log.log( HTTP_EVENT, "inbound response from " + response.getHost() + '\n' + response );
			String contentType = response.getContentType();
			// A reply is parsed when the status is OK or the content type starts with text/xml,
			// ignoring case. So a 500 with "text/xml; charset=UTF-8" is still read as a SOAP
			// fault, while a 500 with text/html becomes a RemoteException carrying the body text.
			if ( response.isOK() || (contentType!=null && contentType.toLowerCase().startsWith("text/xml")) ) {
				SOAPMessage result = null;
				// a multipart response carries attachments
				if ( HTTPUtil.isMultipart( contentType ) ) {
					result = readResponseWithAttachments( response, contentType, context );
				} else {
					result = readResponse( response );
				}
				return result;
				
			} else {
				byte[] bytes = Streams.readFully( response.getInputStream(), response.getContentLength(), HTTP_EVENT );
				throw( new RemoteException( "HTTP error response: " + new String( bytes ) ) );
			}
		} finally {
			response.close();
		}
	}


	/**
	 * Optimized requests get no content type; standard ones are sent as UTF-8 text/xml.
	 */
	private OutboundHTTPRequest writeRequest( SOAPMessage soapRequest, Context context ) throws IOException {
		OutboundHTTPRequest request = createHTTPRequest( soapRequest, context );

		if ( !soapRequest.isOptimized() ) {
			request.setContentType( "text/xml; charset=UTF-8" );
		}

		request.setSource( new ArraySource( soapRequest.getBytes(), HTTP_EVENT ) );
		return( request );
	}


	/**
	 * The envelope and attachments are streamed as one multipart body whose length and content
	 * type come from the builder.
	 */
	private OutboundHTTPRequest writeRequestWithAttachments( SOAPMessage soapRequest, Context context ) throws IOException {
		OutboundHTTPRequest request = createHTTPRequest( soapRequest, context );

		MIMEHeaders headers = new MIMEHeaders();
		headers.setHeader( "Content-Type", "text/xml; charset=UTF-8" );
		MIMEData[] attachments = soapRequest.getAttachments();
		MultipartBuilder builder = new MultipartBuilder( attachments, soapRequest.getBytes(), headers );

		InputStream in = builder.getInputStream();
		int contentLength = builder.getContentLength();

		request.setSource( new StreamSource( in, contentLength, HTTP_EVENT ) );
		request.setContentType( builder.getContentType() );

		return( request );
	}

	/**
	 * Builds the HTTP/1.1 POST to the endpoint's file path with a Host header of host:port.
	 * Optimized requests carry only the Optimized marker. Standard ones add User-Agent, a
	 * Connection value taken from the context, and the message's own MIME headers, which include
	 * the SOAPAction set before sending.
	 */
	private OutboundHTTPRequest createHTTPRequest( SOAPMessage soapRequest, Context context ) {
		OutboundHTTPRequest request = new OutboundHTTPRequest();
		request.setMethod( "POST" );
		request.setRequestURI( endpoint.getFile() );
		request.setVersion( "HTTP/1.1" );
		request.setHeader( "Host", endpoint.getHost() + ":" + endpoint.getPort() );
		if ( soapRequest.isOptimized() ) {
			request.setHeader( "Optimized", "true" );
		} else {
			request.setHeader( "User-Agent", SERVER_TYPE );
			request.setHeader( "Connection", HTTPUtil.isKeepAlive( context ) ? "Keep-Alive" : "Close" );
			MIMEHeaders headers = soapRequest.getMIMEHeaders();
			if ( headers != null ) {
				request.getHeaders().addHeaders( headers );
			}
		}
		return( request );
	}


	private SOAPMessage readResponse( InboundHTTPResponse response ) throws IOException, ParseException {
		byte[] buffer;

		// The presence of the Optimized header, whatever its value, decides how the bytes are
		// parsed.
		boolean optimized = response.getHeader( "Optimized" ) != null;

		// don't read past content-length
		buffer = Streams.readFully( response.getInputStream(), response.getContentLength(), HTTP_EVENT );

		SOAPMessage soapResponse = new SOAPMessage();
		soapResponse.setBytes( buffer, optimized );

		return( soapResponse );
	}
	
	
	/**
	 * The start part carries the envelope and the remaining parts become attachments. Optimized
	 * parsing again follows the response header.
	 */
	private SOAPMessage readResponseWithAttachments( InboundHTTPResponse response, String contentType, Context context ) throws IOException, ParseException {
		boolean optimized = response.getHeader( "Optimized" ) != null;

		String location = response.getHeader( "Content-Location" );
		
		InputStream in = response.getInputStream();
		Multipart multipart = new Multipart( in, contentType, location, context );
		// read soap response
		MIMEData startPart = multipart.getStartPart();  // get the part with the corresponding start id
		byte[] buffer = Streams.readFully( startPart.getInputStream(), startPart.getContentLength() );
		
		SOAPMessage soapResponse = new SOAPMessage();
		soapResponse.setBytes( buffer, optimized );
		soapResponse.setAttachments( multipart.getOtherParts() );

		return( soapResponse );
	}
}
