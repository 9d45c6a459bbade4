/*
 * Describes one WSDL operation: its name, documentation, argument names, and input and output
 * messages. One constructor parses an operation element and resolves its input and output children
 * to messages through the owning WSDL. The other builds the operation from a Java method, taking
 * argument names and parameter docs from the method's source comment when available. It then
 * generates rpc-style or document-style messages and registers them with the WSDL. A missing input
 * or output is held as the shared VOID message, which writeWSDL skips.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.util.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;
import electric.util.reflect.MethodFinder;
import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.complex.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Operation
{
	/**
	 * writeWSDL compares against this by identity, so only this instance marks a missing input or
	 * output; an equal but separate empty Message would be written out.
	 */
	public static final Message VOID = new Message();
	
	private WSDL wsdl;
	private String name;
	private Message input = VOID;
	private Message output = VOID;
	private String[] argNames;
	private String documentation;
	
	public Operation( WSDL wsdl, Element element ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		
		// get operation name
		name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<operation> is missing name attribute" );
		
		// get any documentation
		documentation = element.getTextString( "documentation" );
		
		// get argument names
		String parameterOrder = element.getAttributeValue( "parameterOrder" );
		// Without parameterOrder, argNames stays null. writeWSDL then omits the attribute and
		// hasParameterWithName finds no name, while getParameterOrder expects it to be set.
		if ( parameterOrder != null )
			setArgNames( parameterOrder );
		
		// get input/output messages
		input = getMessage( element, "input" );
		output = getMessage( element, "output" );
	}

	public Operation( WSDL wsdl, String namespace, Method method, int identifier, String suffix, String returnName, boolean rpc ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		name = method.getName();
		Class[] params = method.getParameterTypes();
		String[] docs = new String[ params.length ];
		
		// get argNames/docs
		JavaMethod javaMethod = MethodFinder.getMethod( method );
		// Without source information, arguments get positional names arg0, arg1 and so on, and
		// every doc entry stays null.
		if ( javaMethod != null )
		{
			JavaComment comment = javaMethod.getComment();
			documentation = comment.getText();
			
			// get argument names
			argNames = javaMethod.getArgNames();
			
			// docs was sized from the parameter count, so this loop relies on getArgNames
			// returning no more names than there are parameters.
			for ( int i=0;i<argNames.length;i++ )
			{
				// get docs
				docs[ i ] = comment.get( "param "+argNames[ i ] );
			}
		} else
		{
			argNames = new String[ params.length ];
			for ( int i=0;i<params.length;i++ )
				argNames[ i ] = "arg"+i;
		}
		
		// An async signature ends in a callback parameter. It is removed from params, docs and
		// argNames together so that the three arrays stay aligned by index.
		boolean oneWay = Async.isAsyncSignature( params );
		if ( oneWay )
		{
			// omit callback
			params = (Class[])ArrayUtil.removeElementAt( params, params.length - 1 );
			docs = (String[])ArrayUtil.removeElementAt( docs, docs.length - 1 );
			argNames = (String[])ArrayUtil.removeElementAt( argNames, argNames.length - 1 );

			// validate async signature
			if ( method.getReturnType() != void.class )
				throw new WSDLException( "invalid method signature in "+name+". it is illegal to return a value from the async operations" );
			
			// Holders are rejected because a one-way operation never gets an output message, so
			// any value they returned would have nowhere to go.
			for ( int i=0;i<params.length;i++ )
				if ( Holders.isHolder( params[ i ] ) )
					throw new WSDLException( "invalid arguments in method "+name+". one way methods must not contain Out or InOut holders" );
		}
		
		// rpc style gives each parameter its own part. Document style wraps all parameters in one
		// element-typed part named parameters.
		if ( rpc )
			addRpcStyle( method, javaMethod, params, docs, namespace, identifier, suffix, returnName, oneWay );
		else
			addDocumentStyle( method, javaMethod, params, docs, namespace, identifier, suffix, returnName, oneWay );
	}

	public String toString()
	{
		return "Operation( "+name+", in= "+input+", out= "+output+" )";
	}

	private void addRpcStyle( Method method, JavaMethod javaMethod, Class[] params, String[] docs, String namespace, int identifier, String suffix, String returnName, boolean oneWay ) throws WSDLException, SchemaException
	{
		// create input message
		Part[] parameters = new Part[ 0 ];
		// Out holders carry only results and are left out of the input. In-out holders appear in
		// both messages, because the output loop below takes every holder.
		for ( int i=0;i<params.length;i++ )
		{
			if ( Holders.isOut( params[ i ] ) )
				continue;
			
			Type type = wsdl.getTypeForJavaClass( params[ i ] );
			parameters = (Part[])ArrayUtil.addElement( parameters, new Part( argNames[ i ], type, docs[ i ] ) );
		}
		// Message names join the operation name, identifier, suffix and direction; for example
		// method add with identifier 2 and suffix Soap gives add2SoapIn and add2SoapOut.
		input = new Message( wsdl, namespace, name+identifier+suffix+"In", parameters );
		wsdl.add( input );
		
		// create output message
		parameters = new Part[ 0 ];
		if ( method.getReturnType() != void.class )
		{
			// The return part is named by the caller-supplied returnName. Its doc comes from the
			// return tag of the source comment, and is null when there is no source information.
			String returnDoc = javaMethod == null ? null : javaMethod.getComment().get( "return" );
			Type type = wsdl.getTypeForJavaClass( method.getReturnType() );
			parameters = (Part[])ArrayUtil.addElement( parameters, new Part( returnName, type, returnDoc ) );
		}
		for ( int i=0;i<params.length;i++ )
		{
			Class clas = params[ i ];
			if ( Holders.isHolder( clas ) )
			{
				Type type = wsdl.getTypeForJavaClass( clas );
				parameters = (Part[])ArrayUtil.addElement( parameters, new Part( argNames[ i ], type, docs[ i ] ) );
			}
		}
		// For one-way methods the output parts are built but then dropped, so output stays VOID.
		if ( !oneWay )
		{
			output = new Message( wsdl, namespace, name+identifier+suffix+"Out", parameters );
			wsdl.add( output );
		}
	}

	private void addDocumentStyle( Method method, JavaMethod javaMethod, Class[] params, String[] docs, String namespace, int identifier, String suffix, String returnName, boolean oneWay ) throws WSDLException, SchemaException
	{
		// The request wrapper element is named after the operation itself. Its sequence holds one
		// child per parameter that is not an Out holder, in declaration order.
		ComplexType complexType = new ComplexType( new Schema( wsdl.getNamespaces(), namespace ) );
		Sequence sequence = new Sequence( complexType );

		// create parts
		for ( int i=0;i<params.length;i++ )
		{
			Class clas = params[ i ];
			if ( !Holders.isOut( clas ) )
			{
				Type type = wsdl.getTypeForJavaClass( clas );
				SchemaElement element = new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], type );
				sequence.addElement( element );
			}
		}
		complexType.setChildType( sequence );
		SchemaElement element = new SchemaElement( wsdl.getNamespaces(), namespace, name, complexType );
		wsdl.add( element );
		
		// create wsdl parts
		Part parameters = new Part( "parameters", element, null );
		
		// create input message
		input = new Message( wsdl, namespace, name+identifier+suffix+"In", new Part[] { parameters } );
		wsdl.add( input );

		// create return type
		complexType = new ComplexType( new Schema( wsdl.getNamespaces(), namespace ) );
		sequence = new Sequence( complexType );
		complexType.setChildType( sequence );
		// The response wrapper is named name plus Response. It holds a nameResult child for a
		// non-void return, then one child per holder; for example, add returning int with no
		// holders yields addResult alone.
		Class returnType = method.getReturnType();
		if ( returnType != void.class )
		{
			Type type = wsdl.getTypeForJavaClass( returnType );
			element = new SchemaElement( wsdl.getNamespaces(), namespace, name+"Result", type );
			sequence.addElement( element );
		}
		
		// create parts
		for ( int i=0;i<params.length;i++ )
		{
			Class clas = params[ i ];
			if ( Holders.isHolder( clas ) )
			{
				Type type = wsdl.getTypeForJavaClass( clas );
				element = new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], type );
				sequence.addElement( element );
			}
		}
		// create the response element
		element = new SchemaElement( wsdl.getNamespaces(), namespace, name+"Response", complexType );
		wsdl.add( element );
		
		// create parts
		parameters = new Part( "parameters", element, null );
		
		// create output message; as in rpc style, a one-way operation keeps output as VOID
		if ( !oneWay )
		{
			output = new Message( wsdl, namespace, name+identifier+suffix+"Out", new Part[] { parameters } );
			wsdl.add( output );
		}
	}

	public WSDL getWSDL()
	{
		return wsdl;
	}

	public String getName()
	{
		return name;
	}

	public String getDocumentation()
	{
		return documentation;
	}

	public String[] getArgNames()
	{
		return argNames;
	}
	
	public Message getInput()
	{
		return input;
	}
	
	public Message getOutput()
	{
		return output;
	}
	
	/**
	 * An absent child gives VOID, but a child that is present without a message attribute is an
	 * error. The attribute value is turned into a qualified name through the child element before
	 * the WSDL lookup.
	 */
	private Message getMessage( Element element, String name ) throws WSDLException, SchemaException
	{
		Element child = element.getElement( name );
		if ( child == null )
			return VOID;
		String messageName = child.getAttributeValue( "message" );
		if ( messageName == null )
			throw new WSDLException( "<operation> is missing message attribute" );
		return wsdl.getMessage( child.getQName( messageName ) );
	}

	/**
	 * The input is searched first, so an in-out name that appears in both rpc messages returns the
	 * input part.
	 */
	public Part getPart( String name )
	{
		Part part = input.getPart( name );
		if ( part != null )
			return part;

		return output.getPart( name );
	}

	public boolean hasParameterWithName( String name )
	{
		if ( argNames == null )
			return false;

		for ( int i=0; i<argNames.length; i++ )
			if ( argNames[ i ].equals( name ) )
				return true;

		return false;
	}

	/**
	 * StringTokenizer splits on whitespace, so runs of spaces yield no empty names. An empty
	 * attribute gives a zero-length array, which writeWSDL still treats differently from null.
	 */
	private void setArgNames( String parameterOrder )
	{
		argNames = new String[ 0 ];
		
		StringTokenizer tokenizer = new StringTokenizer( parameterOrder );
		while ( tokenizer.hasMoreElements() )
		{
			String argName = (String)tokenizer.nextElement();
			argNames = (String[])ArrayUtil.addElement( argNames, argName );
		}
	}
	
	/**
	 * Joins the names with single spaces, the reverse of setArgNames; for example, names a and b
	 * give "a b".
	 */
	public String getParameterOrder()
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i=0; i<argNames.length; i++ )
		{
			if ( i > 0 )
				buffer.append( ' ' );
			buffer.append( argNames[ i ] );
		}
		return buffer.toString();
	}

	public void addDependencies( Vector list )
	{
		input.addDependencies( list );
		output.addDependencies( list );
	}

	/**
	 * Message references are written with the literal tns: prefix, so they resolve only where tns
	 * maps to the namespace of the messages.
	 */
	public void writeWSDL( Element element )
	{
		Element operation = element.addElement( "operation" );
		operation.setAttribute( "name", name );
		if ( documentation != null )
			operation.addElement( "documentation" ).setText( documentation );
		
		if ( argNames != null )
			operation.setAttribute( "parameterOrder", getParameterOrder() );
		
		if ( input != VOID )
		{
			Element in = operation.addElement( "input" );
			in.setAttribute( "name", input.getName() );
			in.setAttribute( "message", "tns:"+input.getName() );
		}
		if ( output != VOID )
		{
			Element out = operation.addElement( "output" );
			out.setAttribute( "name", output.getName() );
			out.setAttribute( "message", "tns:"+output.getName() );
		}
	}
}
