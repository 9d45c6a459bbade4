package electric.soap.wsdl;

import electric.wsdl.Message;
import electric.xml.Element;

/**
 * The <soap:body> of the input or output of a SOAP binding operation: whether the message is
 * literal or encoded, and the namespace of the rpc wrapper element.
 */
public final class SOAPMessageDecl
{
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";

	public boolean literal;
	public String namespace;
	public Message message;

	private String encodingStyle;
	private String kind;

	/**
	 * parse the specified <input> or <output> element of a binding operation; kind is "input"
	 * or "output". An encoded body without a namespace takes the namespace of its message.
	 */
	public SOAPMessageDecl( Element element, Message message, String kind )
	{
		this.message = message;
		this.kind = kind;

		Element body = element.getElement( SOAP_NAMESPACE, "body" );
		if ( body != null )
		{
			// Any use other than "literal", including a missing use or a missing soap:body, counts
			// as encoded.
			literal = "literal".equals( body.getAttributeValue( "use" ) );
			namespace = body.getAttributeValue( "namespace" );
			encodingStyle = body.getAttributeValue( "encodingStyle" );
		}

		// An encoded message with no namespace falls back to the message's namespace, so message
		// must not be null on this path.
		if ( !literal && namespace == null )
			namespace = message.getNamespace();
	}

	/**
	 * builds the declaration for a generated operation. Only rpc operations have a wrapper
	 * namespace, so a null namespace makes the message literal.
	 */
	public SOAPMessageDecl( Message message, String namespace, String wrapperName, String encodingStyle, String kind )
	{
		this.message = message;
		this.namespace = namespace;
		this.encodingStyle = encodingStyle;
		this.kind = kind;

		// Whether the message is literal depends only on the namespace. An encodingStyle passed
		// with a null namespace is kept but never written.
		literal = (namespace == null);
	}

	public String toString()
	{
		return "SOAPMessageDecl( "+kind+", "+message+", "+(literal ? "literal" : "encoded")+" )";
	}

	public void writeWSDL( Element operation )
	{
		Element element = operation.addElement( kind );
		Element body = element.addElement( "soap", "body" );

		// A literal body is written without namespace or encodingStyle, so any parsed values of
		// those are dropped on output.
		if ( literal )
		{
			body.setAttribute( "use", "literal" );
		}
		else
		{
			body.setAttribute( "use", "encoded" );
			body.setAttribute( "namespace", namespace );
			if ( encodingStyle != null )
				body.setAttribute( "encodingStyle", encodingStyle );
		}
	}
}
