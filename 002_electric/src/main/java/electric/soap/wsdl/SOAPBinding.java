package electric.soap.wsdl;

import electric.util.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

/**
 * A binding of a port type to SOAP, with one SOAPOperation per operation. The style, rpc or
 * document, is the default for its operations.
 */
public final class SOAPBinding extends Binding
{
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";

	/**
	 * the style of generated bindings when the publish context names none; null means rpc
	 */
	private static String defaultStyle;

	private String style;
	private SOAPOperation[] operations = new SOAPOperation[ 0 ];

	/**
	 * parse the specified <binding> element, which holds a <soap:binding> element
	 */
	public SOAPBinding( WSDL wsdl, String namespace, Element element ) throws WSDLException, SchemaException
	{
		super( wsdl, namespace, element );

		// Only a soap:binding child sets the style. Without one, style stays null and writeWSDL
		// leaves the style attribute off.
		Element soapBinding = element.getElement( SOAP_NAMESPACE, "binding" );
		if ( soapBinding != null )
			style = soapBinding.getAttributeValue( "style" );

		// each operation is added before the next is read, since an overloaded operation takes
		// the first port type operation of its name that no earlier one claimed
		for ( Elements e = element.getElements( "operation" ); e.hasMoreElements(); )
			addOperation( new SOAPOperation( this, e.next() ) );
	}

	/**
	 * builds an empty binding of the port type; operations are added with addOperation
	 */
	public SOAPBinding( WSDL wsdl, String namespace, String name, PortType portType, String style )
	{
		super( wsdl, namespace, name );
		this.portType = portType;
		this.style = style;
	}

	public String toString()
	{
		return "SOAPBinding( "+namespace+":"+name+", style="+style+" )";
	}

	/**
	 * This is static and shared by every binding in the class loader. SOAPWSDLFactory.addPorts
	 * reads it only when the publish context names no style.
	 */
	public static void setDefaultStyle( String style )
	{
		defaultStyle = style;
	}

	public static String getDefaultStyle()
	{
		return defaultStyle;
	}

	public String getStyle()
	{
		return style;
	}

	public void addOperation( SOAPOperation operation )
	{
		// Operations keep the order they were added in, which is the order getSOAPOperation
		// searches them and writeWSDL writes them.
		operations = (SOAPOperation[])ArrayUtil.addElement( operations, operation );
	}

	/**
	 * returns the SOAP operation for the port type operation, or null if there is none
	 */
	public SOAPOperation getSOAPOperation( Operation operation )
	{
		// The match is by identity, so only the very Operation instance held by the SOAP operation
		// matches, not an equal one. If two SOAP operations hold the same one, the first added
		// wins.
		for ( int i = 0; i < operations.length; i++ )
			if ( operations[ i ].operation == operation )
				return operations[ i ];

		return null;
	}

	public SOAPOperation[] getSOAPOperations()
	{
		return operations;
	}

	/**
	 * This returns the same SOAPOperation array under its IOperation type. Storing any other
	 * IOperation into it throws ArrayStoreException.
	 */
	public IOperation[] getOperations()
	{
		return operations;
	}

	public Element writeWSDL( Element element )
	{
		Element binding = super.writeWSDL( element );

		// The soap:binding element is added before the operations, so it precedes them in the
		// written binding.
		Element soapBinding = binding.addElement( "soap", "binding" );
		if ( style != null )
			soapBinding.setAttribute( "style", style );
		soapBinding.setAttribute( "transport", HTTP_TRANSPORT );

		for ( int i = 0; i < operations.length; i++ )
			operations[ i ].writeWSDL( binding );

		return binding;
	}
}
