package electric.soap;

import electric.util.ArrayUtil;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XMLDecl;

import java.io.IOException;
import java.util.Enumeration;

/**
 * An API to represent a SOAP message
 **/

public final class SOAPMessage implements ISOAPConstants
{
	private static final Elements NO_ELEMENTS = new Elements( new NodeList() );

	/**
	 * True when the document root is the bare operation element with no soap:Envelope; set only by
	 * setOptimizedDocument and reset by setDocument and addEnvelope.
	 */
	private boolean optimized;
	/** the xml document that represents the soap message **/
	private Document document;
	private MIMEData[] attachments;
	private MIMEHeaders headers;

	public String toString()
	{
		return document == null ? "no document" : document.toString( 2 );
	}

	/**
	 * returns true if the message is optimized. An optimized message is a message whose top level element
	 * is not wrapped within a soap:Envelope and soap:Body element.
	 **/
	public boolean isOptimized()
	{
		return optimized;
	}

	/**
	 * takes an optimized message and converts it into one that has a soap:Envelope element and the body
	 * contained within the soap:Body element
	 **/

	public void deoptimize()
	{
		if ( optimized )
		{
			Document doc = getDocument();

			// setDocument clears the optimized flag, so this branch runs at most once per
			// optimized document.
			setDocument( SOAPEnvelopes.newEncodedEnvelope( null ) );

			// The old root moves under soap:Body of a new encoded envelope; the version argument
			// is passed as null.
			getBody().addElement( doc.getRoot() );
		}
	}

	/**
	 * returns the soap message as a document object
	 * @return a document object representing the soap message
	 */
	public Document getDocument()
	{
		return document;
	}

	/**
	 * @return the top level element of the soap document. This could be a soap:Envelope element or some other element
	 * depending on whether the soap message was optimised
	 **/

	public Element getRoot()
	{
		return document == null ? null : document.getRoot();
	}

	/**
	 * set the soap message as a document object
	 *
	 * @param document	the document representing the soap message
	 */
	public void setDocument( Document document )
	{
		this.document = document;
		// Every plain document counts as enveloped, whatever its root actually is.
		optimized = false;
	}

	/**
	 * set the soap message as a document object. In this case the document represents
	 * an optimized soap message
	 *
	 * @param document	the document representing the soap message
	 **/

	public void setOptimizedDocument( Document document )
	{
		this.document = document;
		optimized = true;
	}

	/**
	 * @return the soap message as an array of bytes
	 *
	 * @exception IOException if writing the document into the byte array failed
	 */
	public byte[] getBytes() throws IOException
	{
		// Enveloped messages are serialized with the extra arguments (null, 1); the optimized form
		// uses the defaults.
		if ( optimized )
			return document.getBytes();
		else
			return document.getBytes( null, 1 );
	}

	/**
	 * sets the bytes that represent a soap message
	 *
	 * @param bytes	the bytes representing a non-optimized soap message
	 *
	 * @exception ParseException if the bytes cannot be parsed
	 */
	public void setBytes( byte[] bytes ) throws ParseException
	{
		setBytes( bytes, false );
	}

	/**
	 * sets the bytes that represent a soap message.
	 *
	 * @param bytes	the bytes representing the soap message
	 * @param optimized	true if the bytes represent an optimized message
	 *
	 * @exception ParseException if the bytes cannot be parsed
	 **/

	public void setBytes( byte[] bytes, boolean optimized ) throws ParseException
	{
		// Optimized bytes are parsed with the envelope parse context because there is no envelope
		// element to supply namespace declarations.
		if ( optimized )
			setOptimizedDocument( new Document( bytes, SOAPEnvelopes.getParseContext() ) );
		else
			setDocument( new Document( bytes ) );
	}

	/**
	 * @return the root element of the document, normally the soap:Envelope element. Returns null if there is no document.
	 **/

	public Element getEnvelope()
	{
		return document == null ? null : document.getRoot();
	}

	/**
	 * set the soap message as an envelope object
	 * @param envelope the envelope representing the soap message
	 */
	public void setEnvelope( Element envelope )
	{
		// The optimized flag is left unchanged here.
		if ( document == null )
		{
			document = new Document();
			document.addChild( new XMLDecl( Document.DECLARATION ) );
		}

		document.setRoot( envelope );
	}

	/**
	 * removes the envelope from the document.
	 * @return the envelope that was removed
	 */
	public Element removeEnvelope()
	{
		Element envelope = getEnvelope();

		if ( envelope == null )
			return null;

		envelope.remove();

		return envelope;
	}

	/**
	 * adds a soap:Envelope element to the soap message
	 * @return the envelope that was added
	 */
	public Element addEnvelope()
	{
		Element envelope = getEnvelope();

		if ( envelope != null )
			return envelope;

		// Reached only when there is no document or no root; any existing document is replaced.
		document = new Document();

		document.addChild( new XMLDecl( Document.DECLARATION ) );

		envelope = document.newRoot();

		envelope.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );

		envelope.setName( "soap", "Envelope" );

		optimized = false;

		return envelope;
	}

	/**
	 * Returns the soap:body element children of the envelope. A soap message must have a soap:body element.
	 * However this method may return null if there is no envelope or no body
	 *
	 * @return the body element
	 */
	public Element getBody()
	{
		Parent envelope = getEnvelope();

		if ( envelope == null )
			return null;

		return envelope.getElement( "http://schemas.xmlsoap.org/soap/envelope/", "Body" );
	}

	/**
	 * sets the soap:body element on the envelope
	 * @param body	the soap:body element
	 */
	public void setBody( Element body )
	{
		removeBody();

		addEnvelope().addElement( body );
	}

	/**
	 * removes the soap:body elements from the envelope
	 * @return the soap:body element
	 */
	public Element removeBody()
	{
		Element body = getBody();

		if ( body == null )
			return null;

		body.remove();

		return body;
	}

	/**
	 * adds a soap:Body element. This is a soap message must always have a body element
	 *
	 * @return the added body element
	 */
	public Element addBody()
	{
		Element body = getBody();

		if ( body != null )
			return body;

		Element envelope = addEnvelope();

		return envelope.addElement( envelope.getNamespacePrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "Body" );
	}

	/**
	 * gets the soap:Fault element. Returns null if it doesnt exist or the soap message
	 * is optimsed. Fault elements are not supported for optimised messages
	 *
	 * @return the soap:fault element
	 */
	public Element getFault()
	{
		// Optimized messages cannot carry faults, so isException is always false for them.
		if ( optimized )
			return null;

		Parent body = getBody();

		if ( body == null )
			return null;

		return body.getElement( "http://schemas.xmlsoap.org/soap/envelope/", "Fault" );
	}

	/**
	 * sets a soap:Fault element. The soap:Fault element must be a valid soap fault
	 *
	 * @param fault the fault element to set
	 */
	public void setFault( Element fault )
	{
		Parent body = addBody();

		// A fault must be the only child of soap:Body, so any existing body content is discarded
		// first.
		body.removeChildren();

		body.addElement( fault );
	}

	/**
	 * removes the soap:Fault element if one exists. Else returns null
	 *
	 * @return the fault element that was removed
	 */
	public Element removeFault()
	{
		Element fault = getFault();

		if ( fault == null )
			return null;

		fault.remove();

		return fault;
	}

	/**
	 * adds a soap:Fault element if one does not exist
	 *
	 * @return the fault element
	 */
	public Element addFault()
	{
		Element fault = getFault();

		if ( fault != null )
			return fault;

		Element body = addBody();

		// Same rule as setFault: existing body content is cleared before the fault is added.
		body.removeChildren();

		return body.addElement( body.getNamespacePrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "Fault" );
	}

	/**
	 * gets an exception that represents a soap fault
	 * returns null if soap message is not a fault
	 * @return an exception corresponding to the soap:Fault element
	 */
	public Throwable getException()
	{
		SOAPException faultException = getSOAPException();
		Throwable exception;

		if ( faultException == null )
			return null;
		else
		{
			// The cause is preferred, so callers see the original exception type when the fault
			// carries one.
			exception = faultException.getCause();

			return exception != null ? exception : faultException;
		}
	}

	public SOAPException getSOAPException()
	{
		Element fault = getFault();

		if ( fault == null )
			return null;
		else
			return new SOAPException( fault );
	}

	/**
	 * returns true if the message is a fault
	 * @return true if the message is a fault
	 */
	public boolean isException()
	{
		return getFault() != null;
	}

	/**
	 * sets a soap:Fault element to be a representation of exception
	 * @param exception	the non-null exception to be represented
	 */
	public void setException( Throwable exception )
	{
		Document doc = SOAPEnvelopes.newEncodedEnvelope( null );

		// The fault always goes into a new encoded envelope, which replaces the whole document,
		// including any headers.
		Element fault = doc.getRoot().getElement( "Body" ).addElement( "soap", "Fault" );

		if ( exception instanceof SOAPException )
			((SOAPException)exception).addFields( fault );
		else
		{
			SOAPException faultException = new SOAPException( exception );
			faultException.addFields( fault );
		}

		setDocument( doc );
	}

	/**
	 * Returns the soap:Header element from the envelope. A Body element is required but
	 * a head element is optional.
	 *
	 * @return the head element
	 */
	public Element getHeader()
	{
		Parent envelope = getEnvelope();

		if ( envelope == null )
			return null;

		return envelope.getElement( "http://schemas.xmlsoap.org/soap/envelope/", "Header" );
	}

	/**
	 * sets the soap:header element on the envelope
	 * @param head	the soap:head element
	 */
	public void setHeader( Element head )
	{
		removeHeader();

		// insertElement puts the header before the body, as SOAP requires.
		addEnvelope().insertElement( head );
	}

	/**
	 * removes the soap:head element from the envelope
	 * @return the soap:head element
	 */
	public Element removeHeader()
	{
		Element head = getHeader();

		if ( head == null )
			return null;

		head.remove();

		return head;
	}

	/**
	 * adds a soap:Header element if one does not already exist
	 * @return the soap:header element
	 */
	public Element addHeader()
	{
		Element header = getHeader();

		if ( header != null )
			return header;

		Element envelope = addEnvelope();

		// The existing envelope prefix is reused so that Header shares the namespace binding of
		// Envelope.
		return envelope.insertElement( envelope.getNamespacePrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "Header" );
	}

	/**
	 * returns the first header element with the specified name
	 * @param name	the name of the header element to be searched for
	 * @return the first header element with the specified name or null if one is not found
	 */
	public Element getHeaderElement( String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return null;

		return head.getElement( name );
	}

	/**
	 * return the first header element with the specified name and namespace
	 * @param namespace the namespace of the header element to be searched for
	 * @param name		the name of the header element to be searched for
	 * @return the first header element with the specified name and namespace or null if one is not found
	 */
	public Element getHeaderElement( String namespace, String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return null;

		return head.getElement( namespace, name );
	}

	/**
	 * returns all the header elements that are in the soapheader
	 * @return all the header elements
	 */
	public Elements getHeaderElements()
	{
		Parent head = getHeader();

		if ( head == null )
			return NO_ELEMENTS;

		return head.getElements();
	}

	/**
	 * returns all the header elements with the specified name
	 * @param name the name of the header element to be searched for
	 * @return all the header elements with the specified name
	 */
	public Elements getHeaderElements( String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return NO_ELEMENTS;

		return head.getElements( name );
	}

	/**
	 * returns all the header elements with the specified name and namespace
	 * @param namespace the namespace of the header element to be searched for
	 * @param name the name of the header element to be searched for
	 * @return all the header elements with the specified name and namespace
	 */
	public Elements getHeaderElements( String namespace, String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return NO_ELEMENTS;

		return head.getElements( namespace, name );
	}

	/**
	 * adds a header element to the soap message
	 * @param element	the element to add
	 */
	public void addHeaderElement( Element element )
	{
		Element head = addHeader();

		head.addElement( element );
	}

	/**
	 * removes the specified header element from the soap message
	 * @param element		the header element to remove
	 */
	public void removeHeaderElement( Element element )
	{
		element.remove();
	}

	/**
	 * removes the first header element with the specified name
	 * @param name the name of the header element to be removed
	 */
	public void removeHeaderElement( String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return;

		head.removeElement( name );
	}

	/**
	 * remove the first header element with the specified name and namespace
	 * @param namespace the namespace of the header element to be removed
	 * @param name the name of the header element to be removed
	 */
	public void removeHeaderElement( String namespace, String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return;

		head.removeElement( namespace, name );
	}

	/**
	 * removes all the header elements with the specified name
	 * @param name	the name of the header elements to remove
	 */
	public void removeHeaderElements( String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return;

		head.removeElements( name );
	}

	/**
	 * removes all the header elements with the specified name and namespace
	 * @param namespace 	the namespace of the header elements to remove
	 * @param name 	the name of the header elements to remove
	 */
	public void removeHeaderElements( String namespace, String name )
	{
		Parent head = getHeader();

		if ( head == null )
			return;

		head.removeElements( namespace, name );
	}

	/**
	 * removes all the header elements
	 */
	public void removeHeaderElements()
	{
		getHeaderElements().remove();
	}

	/**
	 * returns the attachments in the soap message
	 * @return an array of attachments
	 */
	public MIMEData[] getAttachments()
	{
		return attachments;
	}

	/**
	 * sets the attachments object for the soap message
	 * @param attachments the attachments to set
	 */
	public void setAttachments( MIMEData[] attachments )
	{
		this.attachments = attachments;
	}

	/**
	 * returns true if the soap message has attachments
	 **/

	public boolean hasAttachments()
	{
		// Null and zero-length arrays both count as having no attachments.
		return ( attachments != null ) && ( attachments.length > 0 );
	}

	/**
	 * adds the specified attachments object
	 * @param attachment the attachment to set
	 */
	public void addAttachment( MIMEData attachment )
	{
		if ( attachment == null )
			return;

		if ( attachments == null )
			attachments = new MIMEData[] { attachment };
		else
			attachments = (MIMEData[])ArrayUtil.addElement( attachments, attachment );
	}

	/**
	 * removes the specified attachments object
	 * @param attachment the attachment to remove
	 */
	public void removeAttachment( MIMEData attachment )
	{
		// Removal matches by identity, not equals, so only the exact instance is removed.
		attachments = (MIMEData[])ArrayUtil.removeElementIdentity( attachments, attachment );
	}

	/**
	 * removes all the attachments for the soap message
	 */
	public void removeAttachments()
	{
		attachments = null;
	}

	/**
	 * adds mime header
	 *
	 * @param name     mime header name
	 * @param value     mime header value
	 **/

	public void addMIMEHeader( String name, String value )
	{
		if ( headers == null )
			headers = new MIMEHeaders();

		headers.addHeader( name, value );
	}

	/**
	 * sets mime header
	 *
	 * @param name     mime header name
	 * @param value     mime header value
	 **/

	public void setMIMEHeader( String name, String value )
	{
		if ( headers == null )
			headers = new MIMEHeaders();

		headers.setHeader( name, value );
	}

	/**
	 * returns the mime header value for the specified name
	 *
	 * @param name    mime header name
	 * @return the mime header value with the specified name, or null if there are no headers
	 */
	public String getMIMEHeader( String name )
	{
		if ( headers == null )
			return null;

		return headers.getHeader( name );
	}

	/**
	 * returns an enumeration of the mime headers with the specified name
	 * @param name    mime header name
	 * @return enumeration of the matching headers, or null if there are no headers
	 */
	public Enumeration getMIMEHeaders( String name )
	{
		if ( headers == null )
			return null;

		return headers.getHeaders( name );
	}

	/**
	 * returns mime headers
	 *
	 * @return the mime headers, or null if none were set
	 **/

	public MIMEHeaders getMIMEHeaders()
	{
		return headers;
	}

	/**
	 * removes the header with the specified name
	 * @param name	the name of the header
	 */
	public void removeMIMEHeader( String name )
	{
		if ( headers == null )
			return;

		headers.removeHeader( name );
	}

	/**
	 * removes all the headers with the specified name
	 * @param name	the name of the header
	 */
	public void removeMIMEHeaders( String name )
	{
		if ( headers == null )
			return;

		headers.removeHeaders( name );
	}

	/**
	 * removes all the mime headers
	 **/

	public void removeMIMEHeaders()
	{
		// Clears every MIME header by dropping the map, so getMIMEHeaders returns null afterwards.
		headers = null;
	}
}
