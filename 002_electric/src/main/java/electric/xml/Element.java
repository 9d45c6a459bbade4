package electric.xml;

import electric.util.Lex;
import electric.util.Strings;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

/**
 * An Element is a named XML element with attributes and children. Its name may
 * have a namespace prefix, which is resolved through the namespace declarations
 * (xmlns attributes) of the element and its ancestors.
 *
 * <p>Methods that take two Strings to change a name take a prefix and a name;
 * methods that take two Strings to find something take a namespace and a name.
 *
 */
public class Element extends Parent implements org.w3c.dom.Element
{
	private String prefix;
	private String name;
	/**
	 * Holds the namespace declarations (isNamespace) as well as the plain attributes, in document
	 * order.
	 */
	NodeList attributes = new NodeList();

	/**
	 * creates an Element with no name
	 */
	public Element()
	{}

	/**
	 * creates an Element with the given name, which may have a prefix, as in "soap:Body"
	 */
	public Element( String name )
	{
		setName( name );
	}

	/**
	 * creates an Element that is a deep copy of the given element
	 */
	public Element( Element element )
	{
		prefix = element.prefix;
		name = element.name;
		for ( Node node = element.attributes.getFirst(); node != null; node = node.next )
		{
			// Attributes are copied, not shared, and each is resolved against the copy as it is
			// added.
			addAttribute( new Attribute( (Attribute)node ) );
		}
		for ( Node node = element.children.getFirst(); node != null; node = node.next )
		{
			addChild( (Child)((Child)node).clone() );
		}
	}

	/**
	 * creates an Element from a Lex stream positioned at its start tag and adds it to the
	 * specified Parent; the attributes, children and end tag are read as well
	 */
	Element( Lex lex, Parent parent ) throws IOException, NamespaceException
	{
		super( parent );
		// Consumes the '<'.
		lex.read();
		name = lex.readToken();
		// A ':' right after the first token means that token was the prefix. For example,
		// "soap:Body" gives prefix soap and name Body.
		if ( lex.peek() == ':' )
		{
			prefix = name;
			lex.read();
			name = lex.readToken();
		}
		lex.skipWhitespace();
		int c = lex.peek();
		// Attributes are read up to '>' or up to the '/' of "/>".
		while ( c != '>' && c != '/' )
		{
			if ( c == -1 )
			{
				throw new IOException( "unexpected end of input in <" + getTagName() + ">" );
			}
			attributes.append( new Attribute( lex, this ) );
			lex.skipWhitespace();
			c = lex.peek();
		}
		// the attributes are resolved once all are read, since any of them may declare a prefix
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			((Attribute)node).resolve( this );
		}
		// The element's prefix is checked only after all attributes are read, because the element
		// may declare its own prefix.
		if ( prefix != null && getNamespace( prefix ) == null )
		{
			throw new NamespaceException( "could not find namespace with prefix " + prefix );
		}
		// A '/' here marks an empty element such as "<a/>", which has no children and no end tag;
		// only '>' may follow it.
		if ( lex.read() == '/' )
		{
			lex.readChar( '>' );
			return;
		}
		parseChildren( lex );
		// parseChildren stops before "</" without consuming it, so the end tag is read here.
		lex.readChar( '<' );
		lex.readChar( '/' );
		// The end tag is rebuilt with its prefix and compared with the full start tag. "<a:x>"
		// closed by "</b:x>" is rejected even if both prefixes mean the same namespace.
		String token = lex.readToken();
		if ( lex.peek() == ':' )
		{
			lex.read();
			token = token + ':' + lex.readToken();
		}
		lex.readChar( '>' );
		if ( !getTagName().equals( token ) )
		{
			throw new IOException( "<" + getTagName() + "> does not match </" + token + ">" );
		}
	}

	/**
	 * Reads the children up to the end tag. Whitespace before a child is dropped when the
	 * document is stripped, and so is whitespace before the end tag once a child element was found.
	 */
	private void parseChildren( Lex lex ) throws IOException, NamespaceException
	{
		Document document = getDocument();
		// An element parsed outside a document is treated as not stripped, so all of its
		// whitespace is kept.
		boolean strip = ( document != null && document.isStripped() );
		boolean elementFound = false;
		for ( ;; )
		{
			// Whitespace is read on its own first (null when there is none), so it can be dropped
			// or joined to the text that follows.
			StringBuffer whitespace = lex.readWhitespace();
			lex.mark( 2 );
			int one = lex.peekRead();
			int two = lex.peekRead();
			lex.reset();
			if ( one == -1 )
			{
				throw new IOException( "missing </" + getTagName() + ">" );
			}
			if ( one != '<' )
			{
				// Text is joined with the whitespace before it, and that whitespace is never
				// stripped.
				String text = lex.readToPattern( "<", 72 );
				addChild( new Text( whitespace == null ? text : whitespace.append( text ).toString() ) );
				continue;
			}
			if ( two == '/' )
			{
				// Whitespace before the end tag is kept while no child element was found, so "<a>
				// </a>" keeps its space even when stripping.
				if ( whitespace != null && !( strip && elementFound ) )
				{
					addChild( new Text( whitespace.toString() ) );
				}
				return;
			}
			// When not stripping, the whitespace before each child becomes a text of its own.
			if ( whitespace != null && !strip )
			{
				addChild( new Text( whitespace.toString() ) );
			}
			if ( two == '!' && lex.peekString( CData.START ) )
			{
				new CData( lex, this );
			}
			else if ( two == '!' && lex.peekString( Comment.START ) )
			{
				new Comment( lex, this );
			}
			else if ( two == '?' )
			{
				// processing instructions are skipped
				lex.skip( 2 );
				lex.readToPattern( XMLDecl.STOP, 2 );
			}
			else
			{
				// Anything else after '<' is parsed as a child element, which adds itself to this
				// parent.
				new Element( lex, this );
				elementFound = true;
			}
		}
	}

	/**
	 * returns a deep copy of this Element
	 */
	public Object clone()
	{
		return new Element( this );
	}

	// ---- names and namespaces ----

	/**
	 * returns the name without its prefix
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * sets the name, which may have a prefix, as in "soap:Body"
	 */
	public void setName( String name )
	{
		// Splits at the first colon. For example, "a:b:c" gives prefix a and name "b:c".
		String[] parts = getParts( name );
		prefix = parts[ 0 ];
		this.name = parts[ 1 ];
	}

	/**
	 * sets the prefix and the name; an empty or null prefix means none
	 */
	public void setName( String prefix, String name )
	{
		// An empty prefix is stored as null, so getTagName never writes a leading colon.
		this.prefix = ( prefix == null || prefix.length() == 0 ) ? null : prefix;
		this.name = name;
	}

	/**
	 * returns true if the name matches and the namespace matches, where a null namespace matches any
	 */
	public boolean hasName( String namespace, String name )
	{
		// name must not be null. A null namespace matches any element, including one with no
		// namespace.
		return name.equals( this.name ) && ( namespace == null || namespace.equals( getNamespace() ) );
	}

	/**
	 * returns the namespace of this element, or null if it has none
	 */
	public String getNamespace()
	{
		// An element without a prefix takes the default namespace, looked up as the "" prefix.
		return getNamespace( prefix == null ? "" : prefix );
	}

	/**
	 * returns the namespace that the prefix stands for in this scope ("" for the default
	 * namespace), or null if the prefix is not declared
	 */
	public String getNamespace( String prefix )
	{
		// Declarations on this element are searched first, so a prefix declared again here hides
		// the one above it.
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			Attribute attribute = (Attribute)node;
			if ( attribute.isNamespace && attribute.name.equals( prefix ) )
			{
				return attribute.value;
			}
		}
		if ( "xml".equals( prefix ) )
		{
			return XML_NAMESPACE;
		}
		// The lookup goes up through the ancestors. At a Document it ends in the document's own
		// table, and with no parent it gives null.
		return parent == null ? null : parent.getNamespace( prefix );
	}

	/**
	 * declares the namespace for the prefix ("" for the default namespace) on this element
	 */
	public void setNamespace( String prefix, String namespace )
	{
		// A null prefix declares the default namespace.
		addAttribute( new Attribute( "xmlns", prefix == null ? "" : prefix, namespace ) );
	}

	/**
	 * returns a prefix that stands for the namespace in this scope ("" for the default
	 * namespace), or null if there is none
	 */
	public String getNamespacePrefix( String namespace )
	{
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			Attribute attribute = (Attribute)node;
			// The first declaration on this element wins; "" means the default namespace.
			if ( attribute.isNamespace && namespace.equals( attribute.value ) )
			{
				return attribute.name;
			}
		}
		// Ancestors are searched only when this element does not declare the namespace itself.
		String prefix = ( parent == null ) ? null : parent.getNamespacePrefix( namespace );
		// a prefix declared further up may be declared again here for another namespace
		return ( prefix != null && namespace.equals( getNamespace( prefix ) ) ) ? prefix : null;
	}

	/**
	 * returns the qualified name with its prefix replaced by the namespace, as in
	 * "uri:name" for "p:name"; the name alone if there is no namespace
	 */
	public String getQName( String qname )
	{
		if ( qname == null )
		{
			return null;
		}
		String[] parts = getParts( qname );
		// For example, "p:name" with p declared as "urn:x" gives "urn:x:name". An unprefixed name
		// takes the default namespace if one is declared.
		String namespace = getNamespace( parts[ 0 ] == null ? "" : parts[ 0 ] );
		return namespace == null ? parts[ 1 ] : namespace + ":" + parts[ 1 ];
	}

	/**
	 * splits a qualified name into its prefix (null if none) and its local name
	 */
	public static String[] getParts( String qname )
	{
		// Only a missing colon gives a null prefix; ":x" gives prefix "" and name "x".
		int colon = qname.indexOf( ':' );
		if ( colon == -1 )
		{
			return new String[]{ null, qname };
		}
		return new String[]{ qname.substring( 0, colon ), qname.substring( colon + 1 ) };
	}

	// ---- attributes ----

	// adds the attribute, replacing one with the same prefix and name
	private void addAttribute( Attribute attribute )
	{
		Attribute existing = findAttribute( attribute );
		if ( existing == null )
		{
			attributes.append( attribute );
		}
		else
		{
			// The new attribute goes in right after the old one, which is then removed, so the
			// position is kept.
			existing.setNextSiblingNode( attribute );
			attributes.remove( existing );
		}
		// a prefix that is not declared in this scope yet keeps the namespace the attribute had
		String namespace = attribute.namespace;
		try
		{
			attribute.resolve( this );
		}
		catch ( NamespaceException exception )
		{
			attribute.namespace = namespace;
		}
	}

	// returns the attribute with the same kind, prefix and name as the given one, or null
	private Attribute findAttribute( Attribute other )
	{
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			Attribute attribute = (Attribute)node;
			// A namespace declaration and a plain attribute never replace each other. Prefixes
			// compare by value, and null equals only null.
			if ( attribute.isNamespace == other.isNamespace && attribute.name.equals( other.name ) && ( attribute.getPrefix() == null ? other.getPrefix() == null : attribute.getPrefix().equals( other.getPrefix() ) ) )
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * returns the attributes, including the namespace declarations
	 */
	public Attributes getAttributeObjects()
	{
		NodeList list = new NodeList();
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			list.append( new Selection( node ) );
		}
		return new Attributes( list );
	}

	/**
	 * returns the attribute with the given name, which may have a prefix, or null
	 */
	public Attribute getAttributeObject( String name )
	{
		String[] parts = getParts( name );
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			Attribute attribute = (Attribute)node;
			// Namespace declarations are never returned. A name without a prefix matches an
			// attribute with any prefix.
			if ( !attribute.isNamespace && attribute.name.equals( parts[ 1 ] ) && ( parts[ 0 ] == null || parts[ 0 ].equals( attribute.getPrefix() ) ) )
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * returns the attribute with the given namespace (null for any) and name, or null
	 */
	public Attribute getAttributeObject( String namespace, String name )
	{
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			Attribute attribute = (Attribute)node;
			if ( !attribute.isNamespace && attribute.hasName( namespace, name ) )
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * returns the value of the attribute with the given name, or null
	 */
	public String getAttributeValue( String name )
	{
		Attribute attribute = getAttributeObject( name );
		return attribute == null ? null : attribute.value;
	}

	/**
	 * returns the value of the attribute with the given namespace and name, or null
	 */
	public String getAttributeValue( String namespace, String name )
	{
		Attribute attribute = getAttributeObject( namespace, name );
		return attribute == null ? null : attribute.value;
	}

	/**
	 * returns the value of the first attribute selected by the xpath, or null
	 */
	public String getAttributeValue( XPath xpath ) throws XPathException
	{
		Attribute attribute = xpath.getAttribute( this );
		return attribute == null ? null : attribute.value;
	}

	/**
	 * sets the attribute with the given name, which may have a prefix
	 */
	public void setAttribute( String name, String value )
	{
		String[] parts = getParts( name );
		addAttribute( new Attribute( parts[ 0 ], parts[ 1 ], value ) );
	}

	/**
	 * sets the attribute with the given prefix and name
	 */
	public void setAttribute( String prefix, String name, String value )
	{
		// An empty prefix means none, as in setName.
		addAttribute( new Attribute( ( prefix == null || prefix.length() == 0 ) ? null : prefix, name, value ) );
	}

	/**
	 * removes the attribute with the given name
	 */
	public void removeAttribute( String name )
	{
		// Only the first matching attribute is removed, and namespace declarations cannot be
		// removed this way.
		Attribute attribute = getAttributeObject( name );
		if ( attribute != null )
		{
			attributes.remove( attribute );
		}
	}

	// ---- structure ----

	/**
	 * returns the parent if it is an element, or null
	 */
	public Element getParentElement()
	{
		return ( parent instanceof Element ) ? (Element)parent : null;
	}

	/**
	 * returns the root element of the document, or the topmost element if there is no document
	 */
	public Element getRoot()
	{
		return parent == null ? this : parent.getRoot();
	}

	/**
	 * removes this element from its parent
	 */
	public void remove()
	{
		if ( parent != null )
		{
			parent.removeChild( this );
		}
	}

	/**
	 * adds an element with no name and returns it
	 */
	public Element addElement()
	{
		return addElement( new Element() );
	}

	/**
	 * adds an element with the given prefix and name and returns it
	 */
	public Element addElement( String prefix, String name )
	{
		Element element = new Element();
		element.setName( prefix, name );
		return addElement( element );
	}

	/**
	 * inserts an element with the given name before the other children and returns it
	 */
	public Element insertElement( String name )
	{
		return insertElement( new Element( name ) );
	}

	/**
	 * inserts an element with the given prefix and name before the other children and returns it
	 */
	public Element insertElement( String prefix, String name )
	{
		Element element = new Element();
		element.setName( prefix, name );
		return insertElement( element );
	}

	/**
	 * inserts the element before the other children and returns it
	 */
	public Element insertElement( Element element )
	{
		insertChild( element );
		return element;
	}

	/**
	 * returns the child element with the given name, adding it if there is none
	 */
	public Element setElement( String name )
	{
		Element element = getElement( name );
		return element == null ? addElement( name ) : element;
	}

	/**
	 * adds a comment with the given text
	 */
	public Comment addComment( String string )
	{
		Comment comment = new Comment( string );
		addChild( comment );
		return comment;
	}

	// ---- text ----

	/**
	 * adds a text with the given string
	 */
	public Text addText( String string )
	{
		Text text = new Text( string );
		addChild( text );
		return text;
	}

	/**
	 * replaces the text children by one text with the given string (none if it is null)
	 */
	public void setText( String string )
	{
		Node node = children.getFirst();
		while ( node != null )
		{
			// next is saved before removing, since removal unlinks the node.
			Node next = node.next;
			if ( node instanceof Text )
			{
				removeChild( node );
			}
			node = next;
		}
		// Text children are removed even for null, so setText(null) clears the text.
		if ( string != null )
		{
			addText( string );
		}
	}

	/**
	 * sets the text of the child element with the given name, adding it if there is none
	 */
	public Element setText( String name, String string )
	{
		Element element = setElement( name );
		element.setText( string );
		return element;
	}

	/**
	 * returns the text of this element, joined from its text children, or null if it has none
	 */
	public String getTextString()
	{
		StringBuffer buffer = null;
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( node instanceof Text )
			{
				buffer = ( buffer == null ) ? new StringBuffer() : buffer;
				// Texts are joined without separators: "a" and "b" on either side of a child
				// element give "ab".
				buffer.append( ((Text)node).string );
			}
		}
		return buffer == null ? null : buffer.toString();
	}

	/**
	 * returns the text of the child element with the given name, or null
	 */
	public String getTextString( String name )
	{
		Element element = getElement( name );
		return element == null ? null : element.getTextString();
	}

	/**
	 * returns the text of the first element selected by the xpath, or null
	 */
	public String getTextString( XPath xpath ) throws XPathException
	{
		Element element = getElement( xpath );
		return element == null ? null : element.getTextString();
	}

	/**
	 * returns the trimmed text of the child element with the given name, or null
	 */
	public String getTrimTextString( String name )
	{
		String string = getTextString( name );
		return string == null ? null : string.trim();
	}

	/**
	 * returns the text of this element, or null if it has none
	 */
	public String getString()
	{
		return getTextString();
	}

	/**
	 * returns the text of the child element with the given name, or null
	 */
	public String getString( String name )
	{
		return getTextString( name );
	}

	/**
	 * returns the text of the child element with the given name as an int
	 */
	public int getInt( String name )
	{
		// Throws NumberFormatException when the child is missing or not an integer; surrounding
		// whitespace is trimmed first.
		return Integer.parseInt( getTrimTextString( name ) );
	}

	/**
	 * returns true if the text of the child element with the given name is "yes" or "true"
	 */
	public boolean getBoolean( String name )
	{
		return Strings.getBoolean( getTrimTextString( name ), false );
	}

	public void setBoolean( boolean value )
	{
		setText( String.valueOf( value ) );
	}

	public void setByte( byte value )
	{
		setText( String.valueOf( value ) );
	}

	public void setChar( char value )
	{
		setText( String.valueOf( value ) );
	}

	public void setDouble( double value )
	{
		setText( String.valueOf( value ) );
	}

	public void setFloat( float value )
	{
		setText( String.valueOf( value ) );
	}

	public void setInt( int value )
	{
		setText( String.valueOf( value ) );
	}

	public void setLong( long value )
	{
		setText( String.valueOf( value ) );
	}

	public void setShort( short value )
	{
		setText( String.valueOf( value ) );
	}

	// ---- writing ----

	/**
	 * writes out this element with its attributes and children. With an indent of 0 or more,
	 * children that are not text go on lines of their own, further indented, unless the
	 * element holds text other than whitespace.
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		indent( writer, indent );
		writer.write( '<' );
		writer.write( getTagName() );
		for ( Node node = attributes.getFirst(); node != null; node = node.next )
		{
			writer.write( ' ' );
			((Attribute)node).write( writer, indent );
		}
		// Childless elements are written in short form, so a parsed "<a></a>" is written back as
		// "<a/>".
		if ( !hasChildren() )
		{
			writer.write( "/>" );
			return;
		}
		writer.write( '>' );
		// Layout is added only when indent is 0 or more and the element holds elements with
		// whitespace text, so mixed content is written exactly as held.
		boolean lines = ( indent >= 0 && hasOnlyElementContent() );
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( !isSelected( node, selector, nodeTypes ) )
			{
				continue;
			}
			// Without layout, children are written with indent -1, which turns layout off inside
			// them too. With layout, whitespace texts are dropped, and each other child goes on a
			// new line indented 2 more; indent 0 puts children at 2.
			if ( !lines )
			{
				((Child)node).write( writer, -1, selector, nodeTypes );
			}
			else if ( !( node instanceof Text ) )
			{
				writer.write( '\n' );
				((Child)node).write( writer, indent + 2, selector, nodeTypes );
			}
		}
		if ( lines )
		{
			writer.write( '\n' );
			indent( writer, indent );
		}
		writer.write( "</" );
		writer.write( getTagName() );
		writer.write( '>' );
	}

	// true if the children are not only text and their text is whitespace outside CDATA
	private boolean hasOnlyElementContent()
	{
		// Gives false for an element with no children or with only whitespace text.
		boolean other = false;
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( !( node instanceof Text ) )
			{
				other = true;
			}
			else if ( node instanceof CData || !((Text)node).isElementContentWhitespace() )
			{
				return false;
			}
		}
		return other;
	}

	// ---- DOM Methods ----

	public short getNodeType()
	{
		return ELEMENT_NODE;
	}

	public String getNodeName()
	{
		return getTagName();
	}

	public String getTagName()
	{
		return prefix == null ? name : prefix + ":" + name;
	}

	public String getLocalName()
	{
		return name;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix( String prefix )
	{
		// Stored as given: unlike setName, an empty prefix is not turned into null.
		this.prefix = prefix;
	}

	public String getNamespaceURI()
	{
		return getNamespace();
	}

	public String lookupPrefix( String namespaceURI )
	{
		return getNamespacePrefix( namespaceURI );
	}

	public void setTextContent( String textContent )
	{
		// All children are removed, elements included; null leaves the element empty.
		removeChildren();
		setText( textContent );
	}

	public boolean hasAttributes()
	{
		return attributes.getFirst() != null;
	}

	public NamedNodeMap getAttributes()
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "use getAttributeObjects" );
	}

	public String getAttribute( String name )
	{
		return getAttributeValue( name );
	}

	public boolean hasAttribute( String name )
	{
		return getAttributeObject( name ) != null;
	}

	public Attr getAttributeNode( String name )
	{
		return getAttributeObject( name );
	}

	public Attr setAttributeNode( Attr attr )
	{
		// The old attribute is looked up before adding, because addAttribute takes it out of the
		// list.
		Attribute old = findAttribute( (Attribute)attr );
		addAttribute( (Attribute)attr );
		return old;
	}

	public Attr removeAttributeNode( Attr attr )
	{
		attributes.remove( (Attribute)attr );
		return attr;
	}

	public String getAttributeNS( String namespaceURI, String localName )
	{
		return getAttributeValue( namespaceURI, localName );
	}

	public void setAttributeNS( String namespaceURI, String qualifiedName, String value )
	{
		setAttribute( qualifiedName, value );
	}

	public void removeAttributeNS( String namespaceURI, String localName )
	{
		Attribute attribute = getAttributeObject( namespaceURI, localName );
		if ( attribute != null )
		{
			attributes.remove( attribute );
		}
	}

	public Attr getAttributeNodeNS( String namespaceURI, String localName )
	{
		return getAttributeObject( namespaceURI, localName );
	}

	public Attr setAttributeNodeNS( Attr attr )
	{
		return setAttributeNode( attr );
	}

	public boolean hasAttributeNS( String namespaceURI, String localName )
	{
		return getAttributeObject( namespaceURI, localName ) != null;
	}

	public org.w3c.dom.NodeList getElementsByTagName( String name )
	{
		NodeList list = new NodeList();
		addDescendants( list, null, name );
		return list;
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS( String namespaceURI, String localName )
	{
		NodeList list = new NodeList();
		// As in Document, a null namespace is passed as "" rather than null.
		addDescendants( list, namespaceURI == null ? "" : namespaceURI, localName );
		return list;
	}

	public void setIdAttribute( String name, boolean isId )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setIdAttribute" );
	}

	public void setIdAttributeNS( String namespaceURI, String localName, boolean isId )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNS" );
	}

	public void setIdAttributeNode( Attr idAttr, boolean isId )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNode" );
	}
}
