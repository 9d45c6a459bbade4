/*
 * Dispatches an incoming SOAP message either to a handler that takes the raw message or to a
 * service object whose method is chosen from its WSDL. invoke sets the thread-context properties,
 * runs the inbound interceptors and header checks, and routes to invokeOnHandler or
 * invokeOnService. The service path decodes arguments with readRequest, calls the service
 * reference, and builds the reply with writeResponse, using a writer shaped by getWriter. Failures
 * caught along the way are turned into a fault message rather than thrown to the caller. The
 * "soapRequest" and "classLoader" properties are set on the thread context before dispatch and
 * removed once the response is ready.
 */
package electric.soap;

import electric.service.IService;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.Value;
import electric.util.async.Async;
import electric.util.async.IAsyncTransport;
import electric.util.classloader.IHasClassLoader;
import electric.util.log.Log;
import electric.util.reflect.MethodAmbiguityException;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * Provides a wrapper for service objects, associating them with the soap protocol
 **/

public class SOAPHandler implements ISOAPConstants
{
	/**
	 * Log code for decoding and encoding failures, which are logged before being rethrown as RMI
	 * exceptions.
	 */
	private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");

	/**
	 * dispatches a soap request to the target handler or service and returns the response,
	 * or null if the request is handled asynchronously
	 **/

	public SOAPMessage invoke ( SOAPMessage message, Object target, String address, IAsyncTransport transport )
	{
		if ( Log.isLogging( SOAP_EVENT ) )
			Log.log( SOAP_EVENT, "request for "+address+"\n"+message+"\n" );

		// Kept in a local so the "soapRequest" property removed at the end is removed from the
		// same context it was set on.
		Context context = Context.thread();

		// Lets code running on this thread during dispatch reach the request; it is removed again
		// before invoke returns.
		context.setProperty( "soapRequest", message );

		if ( target instanceof IHasClassLoader )
			Context.thread().setProperty( "classLoader", ((IHasClassLoader)target).getClassLoader() );

		Context serviceContext = null;

		// Supplies service-level interceptors; when it stays null, only application-level
		// interceptors run.
		if ( target instanceof IContextHolder )
			serviceContext = ((IContextHolder)target).getContext();

		SOAPMessage response;

		try
		{
			// One context is shared by the inbound interceptors and the header check, so anything
			// an interceptor records is visible to checkHeaders.
			Context requestContext = new Context();

			SOAPInterceptors.callInterceptors( serviceContext, "inboundSoapRequestInterceptor", message, requestContext );

			// An incoming fault is rethrown as its decoded exception, so the catch below answers
			// it with a fault of its own.
			if ( message.isException() )
				throw message.getException();

			// Optimized messages have no soap:Envelope, so there is no Header for checkHeaders to
			// inspect.
			if ( !message.isOptimized() )
				SOAPHeaders.checkHeaders( message, requestContext );

			// The handler test comes first, so a target that is both a handler and a service takes
			// the raw-message path.
			if ( target instanceof ISOAPHandler )
				response = invokeOnHandler( message, (ISOAPHandler)target );
			else if ( target instanceof IService )
				response = invokeOnService( message, (IService)target, transport );
			else
				throw new NotBoundException( "no service found with address "+address );
		}
		catch ( Throwable throwable )
		{
			// Any failure, including an unknown address, becomes a fault response, so the
			// finishing steps below still run.
			response = new SOAPMessage();
			response.setException( throwable );
		}

		// if we get a response (response == null means job has been handled asynchronously)

		if ( response != null )
		{
			try
			{
				// When optimization is enabled, a reply that is not itself optimized is still
				// marked as optimizable through a MIME header.
				if ( SOAPReference.getOptimize() )
					if ( response.isOptimized() == false )
						response.addMIMEHeader( "Optimizable", "true" );

				// The encoding is set before the outbound interceptors, so they see the message as
				// it will be sent.
				SOAPEncodings.setEncoding( response );

				SOAPInterceptors.callInterceptors( serviceContext, "outboundSoapResponseInterceptor", response, new Context() );
			}
			catch ( Throwable throwable )
			{
				// a failure while finishing the response is answered with a fault in its place
				response = new SOAPMessage();
				response.setException( throwable );
			}
		}

		if ( target instanceof IHasClassLoader )
			Context.thread().removeProperty( "classLoader" );

		context.removeProperty( "soapRequest" );

		if ( Log.isLogging( SOAP_EVENT ) )
			Log.log( SOAP_EVENT, "response from "+address+"\n"+response+"\n" );

		return response;
	}

	/**
	 * Handlers receive a full envelope, so an optimized request is unwrapped into a soap:Body
	 * first.
	 */
	private SOAPMessage invokeOnHandler( SOAPMessage request, ISOAPHandler handler )
	{
		request.deoptimize();
		return handler.handle( request );
	}

	private SOAPMessage invokeOnService( SOAPMessage request, IService service, IAsyncTransport transport )
	{
		try
		{
			OperationWithArgs result = readRequest( request, service, transport );

			SOAPOperation operation = result.operation;
			Object[] args = result.args;

			Value value = service.getReference().invoke( operation.method, args, service.getContext() );

			// Async operations build no reply here; invoke reads the null as handled
			// asynchronously and skips its finishing steps.
			if ( operation.isAsync() )
				return null;
			else
				return writeResponse( operation, request.isOptimized(), args, value );
		}
		catch ( Throwable throwable )
		{
			// Failures in decoding, invoking or encoding are returned as a fault instead of
			// thrown, so invoke still finishes the response.
			SOAPMessage response = new SOAPMessage();
			response.setException( throwable );
			return response;
		}
	}

	/**
	 * extracts the parameter arguments from the incoming request
	 **/

	private OperationWithArgs readRequest( SOAPMessage request, IService service, IAsyncTransport transport ) throws RemoteException, NoSuchMethodException
	{
		WSDL wsdl = service.getWSDL();

		Namespaces namespaces = wsdl.getNamespaces();

		// Only the first service declared in the WSDL is used to look up operations.
		Service wsdlservice = (Service)wsdl.getServices().nextElement();

		// The port class is loaded on the first call and cached in the static field for later
		// calls.
		Operations operations = wsdlservice.getOperations( soapPortClass == null ? ( soapPortClass = loadClass( "electric.soap.wsdl.SOAPPort" ) ) : soapPortClass );

		// An "async" header in the tme namespace selects the asynchronous variant of the
		// operation.
		boolean async = request.getHeaderElement( SchemaProperties.getTmeNamespace(), "async" ) != null;

		// An optimized message's root is the operation element itself; otherwise it is the first
		// child of Body. For example, an add element with children a and b gives argCount 2.
		Element operationElement = request.isOptimized() ? request.getRoot() : request.getBody().getFirstElement();
		String localname = operationElement.getName();
		int argCount = operationElement.getElements().size();

		OperationWithArgs result = null;

		try
		{
			// The first lookup uses the name and argument count; if several operations match, the
			// catch below resolves them by argument types.
			result = getOperationWithArgs( request, operations, namespaces, localname, argCount, operationElement, async );
		}
		catch ( MethodAmbiguityException exception )
		{
			// several operations match the name and argument count, so resolve by the argument types

			result = getAmbiguousOperationWithArgs( request, operations, namespaces, localname, argCount, operationElement, async );
		}

		// if operation is async then pass async value object as last parameter to service object

		if ( result.operation.isAsync() )
			result.args = (Object[])ArrayUtil.addElement( result.args, new Async( transport ) );

		return result;
	}

	private OperationWithArgs getOperationWithArgs( SOAPMessage request, Operations operations, Namespaces namespaces, String localname, int argCount, Element operationElement, boolean async ) throws RemoteException, NoSuchMethodException
	{
		// Throws MethodAmbiguityException when more than one operation matches, which readRequest
		// catches.
		SOAPOperation operation = (SOAPOperation)operations.getOperation( localname, argCount, async );

		// read in args

		Parameter[] parameters = operation.parameters;
		// Sized by the operation's parameters rather than argCount, since the parameters can
		// differ from the arguments on the wire.
		Object[] args = new Object[ parameters.length ];

		IReader reader = null;

		// With no in-arguments the reader stays null, and each parameter's readRequest is passed
		// null.
		if ( operation.inArgCount > 0 )
		{
			if ( request.isOptimized() )
				reader = new EncodedReader( operationElement, namespaces, operationElement );
			else
			{
				// For enveloped encoded input the reader is also given the Body; optimized input
				// has no Body, so the operation element is passed in both places.
				if ( operation.input.literal == false )
					reader = new EncodedReader( operationElement, namespaces, operationElement.getParentElement() );
				else
					reader = new LiteralReader( operationElement, namespaces );
			}

			// register attachment data with reader object

			if ( request.hasAttachments() )
				SOAPAttachments.registerAttachments( request, reader );
		}

		try
		{
			for ( int i=0; i<parameters.length; i++ )
				args[i] = parameters[i].readRequest( reader ).getObject();
		}
		catch ( IOException ioException )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, ioException );

			// Decoding errors are reported as an RMI UnmarshalException, which fits the
			// RemoteException this method declares.
			throw new UnmarshalException( ioException.toString() );
		}

		return new OperationWithArgs( operation, args );
	}

	private OperationWithArgs getAmbiguousOperationWithArgs( SOAPMessage request, Operations operations, Namespaces namespaces, String localname, int argCount, Element operationElement, boolean async ) throws RemoteException, NoSuchMethodException
	{
		Object[] args = null;

		IReader reader;

		// Only encoded readers are used here, since values must carry their own types for overload
		// resolution.
		if ( request.isOptimized() )
			reader = new EncodedReader( operationElement, namespaces, operationElement );
		else
			reader = new EncodedReader( operationElement, namespaces, operationElement.getParentElement() );

		// register attachment data with reader object

		if ( request.hasAttachments() )
			SOAPAttachments.registerAttachments( request, reader );

		// read in values and determine class types
		{
			args = new Object[ argCount ];
			Class[] argtypes = new Class[ argCount ];

			try
			{
				for ( int i=0; i<argCount; i++ )
				{
					Value value = reader.getReaderAt( i+1 ).readValue();

					args[i] = value.getObject();
					// The runtime type of each decoded value is recorded so getOperation can
					// choose among overloads by signature.
					argtypes[i] = value.getType();
				}
			}
			catch ( IOException ioException )
			{
				if ( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, ioException );

				throw new UnmarshalException( ioException.toString() );
			}

			SOAPOperation operation = (SOAPOperation)operations.getOperation( localname, argtypes, async );

			// With out-parameters, args is rebuilt to the length of parameters, and each
			// parameter's valueOf is given the in-arguments read from the wire.
			if ( operation.outArgCount > 0 )
			{
				Object[] inArgs = args;

				// this args length may not be same as args length because we now know which args are in and out

				Parameter[] parameters = operation.parameters;

				args = new Object[ parameters.length ];

				for ( int i=0; i<parameters.length; i++ )
					args[i] = parameters[i].valueOf( inArgs );
			}

			// Without out-parameters, args keeps the values as read, with argCount entries.
			return new OperationWithArgs( operation, args );
		}
	}

	/**
	 * converts method return value into a soap response
	 **/

	private SOAPMessage writeResponse( SOAPOperation operation, boolean optimize, Object[] args, Value value ) throws RemoteException
	{
		Parameter[] parameters = operation.parameters;
		Return returnValue = operation.returnValue;

		SOAPMessage response = new SOAPMessage();

		// Attachments are added first, while response has no document yet.
		if ( operation.hasAttachments() )
			SOAPAttachments.addResponseAttachments( response, parameters, returnValue, args, value );

		// An optimized reply is produced only for an optimized request to an rpc operation with
		// encoded output; every other case gets a full envelope for the operation's version.
		if ( optimize && operation.rpc && !operation.output.literal )
			response.setOptimizedDocument( SOAPEnvelopes.newOptimizedEnvelope() );
		else
		{
			if ( operation.output.literal )
				response.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ) );
			else
				response.setDocument( SOAPEnvelopes.newEncodedEnvelope( operation.getVersion() ) );
		}

		try
		{
			IWriter writer = getWriter( response, operation );

			// The return value is written before the parameters, and each parameter is passed the
			// arg at its own index.
			if ( returnValue != null )
				returnValue.writeResponse( writer, value.getObject() );

			for ( int i=0; i<parameters.length; i++ )
				parameters[i].writeResponse( writer, args[i] );

			return response;
		}
		catch ( Exception exception )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, exception );

			// Encoding failures are logged and reported as an RMI MarshalException.
			throw new MarshalException( exception.toString() );
		}
	}

	private IWriter getWriter( SOAPMessage response, SOAPOperation operation )
	{
		// Picks one of four response shapes: an optimized root, an encoded wrapper in Body, a
		// literal element in Body, or Body itself.
		if ( response.isOptimized() )
		{
			// In an optimized reply, the response element is the document root, with no envelope
			// around it.
			Element root = response.getDocument().newRoot();

			root.setNamespace( "n", operation.output.namespace );
			root.setName( "n", operation.responseName );

			return new EncodedWriter( root, operation.namespaces, null );
		}
		else
		{
			if ( !operation.output.literal )
			{
				Element body = response.getBody();
				Element wrapper = body.addElement();

				wrapper.setNamespace( "n", operation.output.namespace );
				wrapper.setName( "n", operation.responseName );

				// Unlike the optimized case, the encoded writer is also given the Body element.
				return new EncodedWriter( wrapper, operation.namespaces, body );
			}
			else
			{
				// if literal with single element

				if ( operation.responseName != null )
				{
					Element ele = response.getBody().addElement();

					// The element is namespace-qualified only when the first message part's schema
					// qualifies elements; otherwise it keeps a bare name.
					if ( operation.output.message.getPart( 0 ).getType().getSchema().getQualifyElements() )
					{
						ele.setNamespace( "n", operation.output.message.getPart( 0 ).getType().getNamespace() );
						ele.setName( "n", operation.responseName );
					}
					else
						ele.setName( operation.responseName );

					return new LiteralWriter( ele, operation.namespaces );
				}
				else
				{
					// With no response name, values are written straight into Body, with the
					// default namespace set to that of the return value.
					Element body = response.getBody();
					body.setNamespace( "", operation.returnValue.getNamespace() );

					return new LiteralWriter( body, operation.namespaces );
				}
			}
		}
	}

	/**
	 * cached port class, loaded on first use
	 **/

	static Class soapPortClass;

	static Class loadClass( String classname )
	{
		try
		{
			return Class.forName( classname );
		}
		catch ( ClassNotFoundException exception )
		{
			// Rethrown as an Error, so callers need not declare a checked exception for the
			// missing class.
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
}
