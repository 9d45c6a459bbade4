/*
 * Turns a call on a SOAP operation into a request message, hands it to a subclass for transport,
 * and decodes the reply into a Value. The public invoke overloads find a SOAPOperation by Method,
 * by name and parameter classes, or by name and argument count, then share one path. That path
 * writes the request, runs the outbound interceptors, sends it through the abstract invoke, runs
 * the inbound interceptors and header checks, and reads the response. Whether a request uses the
 * optimized envelope depends on the static optimize switch, which all instances share, and on the
 * per-instance endpoint classification.
 */
package electric.soap;

import electric.net.event.NetLog;
import electric.proxy.IReference;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Enumeration;

/** 
	Base class for references that invoke the SOAP operations of a service
	at a given endpoint.
*/
public abstract class SOAPReference implements IReference, ISOAPConstants {

	/**
	 * Log code used to record a marshalling or unmarshalling exception before it is rethrown as an
	 * RMI exception.
	 */
	private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");

	/**
	 * The three states of endpointType; UNKNOWN is replaced by one of the other two after the
	 * first completed call.
	 */
	private static final byte UNKNOWN = 0;
	private static final byte OPTIMIZABLE = 1;
	private static final byte UNOPTIMIZABLE = 2;

	/**
	 * Process-wide switch: setOptimize changes the behaviour of every reference, because
	 * canOptimize reads this flag first.
	 */
	private static boolean optimize = true;

	
	/**
	 * Resolved from the WSDL by the first constructor; the URL-only constructor leaves it null,
	 * and getWSDL then returns null.
	 */
	protected Operations operations;	
	protected XURL endpoint;
	/**
	 * Only OPTIMIZABLE lets canOptimize return true.
	 */
	protected byte endpointType = UNKNOWN;




	/**
	 * Takes the SOAP port operations of the first service when the WSDL declares a service,
	 * otherwise the operations of its SOAP binding. If the host is not optimizable here, the type
	 * stays UNKNOWN and is checked again after the first call.
	 */
	public SOAPReference( WSDL wsdl, XURL xurl ) {
		endpoint = xurl;

		Enumeration en = wsdl.getServices();
		if ( en.hasMoreElements() ) {
			// The Class object is looked up by name on first use and cached in a static field that
			// all instances share.
			operations = ((Service) en.nextElement()).getOperations( (soapPortClass == null) ? (soapPortClass = classForName( "electric.soap.wsdl.SOAPPort" )) : soapPortClass );		
		} else {
			operations = wsdl.getOperationsForBindingClass( (soapBindingClass == null) ? (soapBindingClass = classForName( "electric.soap.wsdl.SOAPBinding" )) : soapBindingClass );
		}

		if ( NetLog.isOptimizableHost( endpoint.getHostAndPortXURL() ) ) {
			endpointType = OPTIMIZABLE;
		}
	}


	/**
	 * Fixing the type to UNOPTIMIZABLE means canOptimize always returns false and the check after
	 * the first call never runs.
	 */
	public SOAPReference( XURL xurl ) {
		endpoint = xurl;
		endpointType = UNOPTIMIZABLE;
	}


	public static void setOptimize( boolean opt ) {
		optimize = opt;
	}

	/**
	 * Will optimize the way messages are transmitted whenever possible. Returns true by default
	 *
	 */
	public static boolean getOptimize() {
		return optimize;
	}

	/**
	 * Every condition must pass: the global flag is on, the endpoint is OPTIMIZABLE, and the
	 * operation is RPC-style, has encoded (non-literal) input and is synchronous. For example, an
	 * encoded synchronous RPC call to an optimizable host gives true, while the same call with
	 * literal input gives false.
	 */
	private boolean canOptimize( SOAPOperation operation ) {
		if ( !optimize ) {
			return( false );
		}

		if ( endpointType != OPTIMIZABLE ) {
			return( false );
		}

		if ( !operation.rpc ) {
			return( false );
		}

		if ( operation.input.literal ) {
			return( false );
		}

		if ( operation.isAsync() ) {
			return( false );
		}
		
		return( true );
	}




	public Operations getOperations() {
		return( operations );
	}


	public XURL getEndpoint() {
		return( endpoint );
	}


	public WSDL getWSDL() {
		return( operations == null? null : operations.getWSDL() );
	}




	/**
	 * A SOAPException is converted by forRethrow against the method's declared exception types, so
	 * the caller receives one of the exceptions its interface declares where the fault matches
	 * one.
	 */
	public Value invoke( Method method, Object[] values, Context context ) throws Throwable {
		try {
			SOAPOperation operation = (SOAPOperation) operations.getOperation( method );
			return( invoke( operation, values, context ) );
		
		} catch( SOAPException e ) {
			throw( e.forRethrow( method.getExceptionTypes() ) );
		}
	}


	public Value invoke( String operationName, Object[] values, Class[] classes, Context context ) throws Throwable {
		// Parameter classes tell apart overloaded operations that share a name.
		SOAPOperation operation = (SOAPOperation) operations.getOperation( operationName, classes );
		return( invoke( operation, values, context ) );
	}


	/**
	 * The operation is chosen by name and argument count, and each string is parsed by the
	 * parameter at the same index; for example, two strings select a two-parameter operation and
	 * are parsed by parameters[0] and parameters[1].
	 */
	public Value invoke( String operationName, String[] strings, Context context ) throws Throwable {
		SOAPOperation operation = (SOAPOperation) operations.getOperation( operationName, strings.length );

		Object[] values = new Object[ strings.length ];
		for( int i=0; i<strings.length; i++ ) {
			values[i] = operation.parameters[i].valueOf( strings[i] );
		}

		return( invoke( operation, values, context ) );
	}

	
	public Value invoke( SOAPOperation operation, Object[] values, Context context ) throws RemoteException, SecurityException {
		SOAPMessage soapMessage = writeRequest( operation, values );

		// Each interceptor stage gets a fresh Context, so the outbound and inbound stages do not
		// share values.
		Context excontext = new Context();
		SOAPInterceptors.callInterceptors( context, "outboundSoapRequestInterceptor", soapMessage, excontext );

		// An optimized message carries no SOAPAction header, and the HTTP transport sends only an
		// Optimized marker for it.
		if ( !soapMessage.isOptimized() ) {
			soapMessage.addMIMEHeader( "SOAPAction", operation.getSOAPAction() );
		}
		SOAPEncodings.setEncoding( soapMessage );

		if ( Log.isLogging( SOAP_EVENT ) ) Log.log( SOAP_EVENT, "request to " + this + "\n" + soapMessage + "\n" );
		// A null reply from the transport ends the call with Value.NULL, before the inbound
		// interceptors run.
		soapMessage = invoke( soapMessage, operation, values, context );
		if ( Log.isLogging( SOAP_EVENT ) ) Log.log( SOAP_EVENT, "response from " + this + "\n" + soapMessage + "\n" );

		// Runs only while the endpoint is still UNKNOWN; once classified, the host is never
		// checked again.
		if ( endpointType == UNKNOWN ) {
			endpointType = NetLog.isOptimizableHost( endpoint.getHostAndPortXURL() ) ? OPTIMIZABLE : UNOPTIMIZABLE;
		}

		if ( soapMessage == null ) {
			return( Value.NULL );
		}

		excontext = new Context();
		SOAPInterceptors.callInterceptors( context, "inboundSoapResponseInterceptor", soapMessage, excontext );

		// Header checks apply only to standard envelopes.
		if ( !soapMessage.isOptimized() ) SOAPHeaders.checkHeaders( soapMessage, excontext );

		return( readResponse( soapMessage, operation, values ) );
	}


	public abstract SOAPMessage invoke( SOAPMessage soapMessage, SOAPOperation operation, Object[] values, Context context ) throws RemoteException, SecurityException;


	/**
	 * Builds the envelope as optimized, literal or encoded, adds any attachments and the async
	 * header, then writes each parameter in order with values[i]. Any failure while writing is
	 * logged and rethrown as MarshalException.
	 */
	private SOAPMessage writeRequest( SOAPOperation operation, Object[] values ) throws RemoteException, SecurityException {
		SOAPMessage soapMessage = new SOAPMessage();
		Parameter[] parameters = operation.parameters;

		if ( canOptimize( operation ) ) {
			soapMessage.setOptimizedDocument( SOAPEnvelopes.newOptimizedEnvelope() );

		} else {
			if ( operation.input.literal ) {
				soapMessage.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ) );
			} else {
				soapMessage.setDocument( SOAPEnvelopes.newEncodedEnvelope( operation.getVersion() ) );
			}
		}

		if ( operation.hasAttachments() ) {
			SOAPAttachments.addRequestAttachments( soapMessage, parameters, values );
		}

		// add tme:async header if necesary
		if ( operation.isAsync() ) {
			// For an async operation, an empty tme:async element in the schema properties'
			// namespace is added as a header.
			Element header = new Element();
			header.setNamespace( "tme", SchemaProperties.getTmeNamespace() );
			header.setName( "tme", "async" );
			soapMessage.addHeaderElement( header );
		}
		
		try {
			IWriter writer = getWriter( soapMessage, operation );

			// write the parameters to the request
			for( int i=0; i<parameters.length; i++ ) {
				parameters[i].writeRequest( writer, values[i] );
			}

			return( soapMessage );

		} catch( Exception e ) {
			if ( Log.isLogging( EXCEPTION_EVENT ) ) Log.log( EXCEPTION_EVENT, e );
			throw( new MarshalException( e.toString() ) );
		}
	}


	/**
	 * Selects where parameters are written. Optimized: a new document root named after the
	 * request. Encoded: a wrapper element in the Body. Bare literal: the Body itself. Wrapped
	 * literal: a request element that is namespace-qualified only when the first input part's
	 * schema qualifies elements.
	 */
	private IWriter getWriter( SOAPMessage soapMessage, SOAPOperation operation ) {
		if ( soapMessage.isOptimized() ) {
			Element root = soapMessage.getDocument().newRoot();
			root.setNamespace( "n", operation.input.namespace );
			root.setName( "n", operation.requestName );
			return( new EncodedWriter( root, operation.namespaces, null ) );

		} else if ( !operation.input.literal ) {
			Element body = soapMessage.getBody();

			Element wrapper = body.addElement();
			wrapper.setNamespace( "n", operation.input.namespace );
			wrapper.setName( "n", operation.requestName );

			return( new EncodedWriter( wrapper, operation.namespaces, body ) );

		} else if ( operation.bare ) {
			return( new LiteralWriter( soapMessage.getBody(), operation.namespaces ) );

		} else {
			Element messageElement = soapMessage.getBody().addElement();

			if ( operation.operation.getInput().getPart( 0 ).getType().getSchema().getQualifyElements() ) {
				messageElement.setNamespace( "n", operation.operation.getInput().getPart( 0 ).getType().getNamespace() );
				messageElement.setName( "n", operation.requestName );
			} else {
				messageElement.setName( operation.requestName );
			}

			return( new LiteralWriter( messageElement, operation.namespaces ) );
		}
	}


	/**
	 * A fault in the response is thrown as its SOAPException. With no out arguments and no return
	 * value, the body is not read at all. Otherwise each parameter reads its own output into
	 * values[i], then the return value is read last. Read failures become UnmarshalException.
	 */
	private Value readResponse( SOAPMessage soapMessage, SOAPOperation operation, Object[] values ) throws RemoteException, SecurityException {
		if ( soapMessage.isException() ) {
			throw( soapMessage.getSOAPException() );
		}

		Return returnValue = operation.returnValue;

		if ( (operation.outArgCount == 0) && (returnValue == null) ) {
			return( Value.NULL );
		}

		try {
			IReader reader = getReader( soapMessage, operation );
			Parameter[] parameters = operation.parameters;

			if ( soapMessage.hasAttachments() ) {
				SOAPAttachments.registerAttachments( soapMessage, reader );
			}
			
			for( int i=0; i<parameters.length; i++ ) {
				parameters[i].readResponse( reader, values[i] );
			}

			// read the return value
			return( (returnValue == null)? Value.NULL : returnValue.readResponse( reader, null ) );

		} catch( Exception e ) {
			if ( Log.isLogging( EXCEPTION_EVENT ) ) Log.log( EXCEPTION_EVENT, e );
			throw( new UnmarshalException( e.toString() ) );
		}
	}


	/**
	 * The reader starts at the message root for optimized replies and at the first child of the
	 * Body otherwise, chosen by the output's literal flag.
	 */
	private IReader getReader( SOAPMessage soapMessage, SOAPOperation operation ) {
		if ( soapMessage.isOptimized() ) {
			Element root = soapMessage.getRoot();
			return( new EncodedReader( root, operation.namespaces, root ) );

		} else if ( !operation.output.literal ) {
			Element body = soapMessage.getBody();
			return( new EncodedReader( body.getFirstElement(), operation.namespaces, body ) );

		} else {
			return( new LiteralReader( soapMessage.getBody().getFirstElement(), operation.namespaces ) );
		}
	}


	//***********************************************************************
	//************************* Initialize **********************************
	//***********************************************************************

	static Class soapPortClass;
	/**
	 * Static caches filled lazily by the constructor and shared by all instances.
	 */
	static Class soapBindingClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class fails
	 * as a linkage error.
	 */
	static Class classForName( String name ) {
		try {
			return( Class.forName( name ) );
		} catch ( ClassNotFoundException e ) {
			throw( new NoClassDefFoundError( e.getMessage() ) );
		}
	}
}
