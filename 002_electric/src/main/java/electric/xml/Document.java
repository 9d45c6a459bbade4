package electric.xml;

import electric.util.Lex;
import electric.util.Strings;
import electric.util.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.EntityReference;
import org.w3c.dom.ProcessingInstruction;

/**
 * A Document is the top of an XML tree: an optional XMLDecl, comments and one
 * root Element. A Document is parsed from a String, bytes or a File, or built
 * with newRoot or setRoot.
 *
 * <p>By default whitespace between elements is stripped when parsing, and the
 * document is written out indented; with option 1 all whitespace is kept and
 * the document is written out as it was read.
 *
 */
public class Document extends Parent implements org.w3c.dom.Document
{
	/**
	 * the usual XML declaration
	 */
	public static final String DECLARATION = "<?xml version='1.0' encoding='UTF-8'?>";

	// the parse option that keeps all whitespace
	private static final int KEEP_WHITESPACE = 1;
	private static final String DOCTYPE_START = "<!DOCTYPE";

	// prefix -> namespace for prefixes that the document itself does not declare
	private Hashtable namespaces;
	/**
	 * Set only when parsing starts. Copies take it over from their source.
	 */
	private boolean stripped;

	/**
	 * creates an empty Document
	 */
	public Document()
	{}

	/**
	 * creates an empty Document in which the given prefixes stand for the given namespaces
	 */
	public Document( Hashtable namespaces )
	{
		this.namespaces = namespaces;
	}

	/**
	 * creates a Document that is a deep copy of the given document
	 */
	public Document( Document document )
	{
		// The namespace table is shared with the source, not copied.
		namespaces = document.namespaces;
		stripped = document.stripped;
		// Children are added through addChild, so a cloned XMLDecl is still placed first.
		for ( Node node = document.children.getFirst(); node != null; node = node.next )
		{
			addChild( (Child)((Child)node).clone() );
		}
	}

	/**
	 * parses a Document from the given string
	 */
	public Document( String string ) throws ParseException
	{
		// Option 0 strips whitespace between elements.
		parse( new StringReader( string ), 0 );
	}

	/**
	 * parses a Document from the given bytes
	 */
	public Document( byte[] bytes ) throws ParseException
	{
		this( bytes, 0 );
	}

	/**
	 * parses a Document from the given bytes with the given options
	 */
	public Document( byte[] bytes, int options ) throws ParseException
	{
		parse( new StringReader( Strings.toString( bytes ) ), options );
	}

	/**
	 * parses a Document from the given bytes, in which the given prefixes stand for the
	 * given namespaces unless the document declares them
	 */
	public Document( byte[] bytes, Hashtable namespaces ) throws ParseException
	{
		this.namespaces = namespaces;
		parse( new StringReader( Strings.toString( bytes ) ), 0 );
	}

	/**
	 * parses a Document from the given file
	 */
	public Document( File file ) throws ParseException
	{
		this( file, 0 );
	}

	/**
	 * parses a Document from the given file with the given options
	 */
	public Document( File file, int options ) throws ParseException
	{
		Reader reader;
		try
		{
			reader = Streams.getReader( file );
		}
		catch ( IOException exception )
		{
			// An unreadable file surfaces as ParseException, the same exception every parsing
			// constructor throws.
			throw new ParseException( "could not read " + file + ": " + exception.getMessage() );
		}
		parse( reader, options );
	}

	// parses the document from the reader and closes it
	private void parse( Reader reader, int options ) throws ParseException
	{
		// Set before parsing, because elements read it through getDocument while their children
		// are parsed. Any options with bit 1 clear strip whitespace.
		stripped = ( options & KEEP_WHITESPACE ) == 0;
		// ':' must end a token so that Element can split "p:name" into a prefix and a name.
		Lex lex = new Lex( reader, "<>=/:", 1 );
		try
		{
			parse( lex );
		}
		catch ( IOException exception )
		{
			// The lexer's line number at the point of failure is put into the message.
			throw new ParseException( "line " + lex.getLineNumber() + ": " + exception.getMessage() );
		}
		catch ( NamespaceException exception )
		{
			throw new ParseException( "line " + lex.getLineNumber() + ": " + exception.getMessage() );
		}
		finally
		{
			// The reader is closed even on failure. An error from close is ignored so that it does
			// not replace the parse result.
			try
			{
				reader.close();
			}
			catch ( IOException exception )
			{
			}
		}
	}

	/**
	 * Reads the nodes around the root: the XML declaration, comments, a DOCTYPE (skipped)
	 * and processing instructions (skipped), and exactly one root element.
	 */
	private void parse( Lex lex ) throws IOException, NamespaceException
	{
		for ( ;; )
		{
			// Peeks two characters, then resets, so each branch starts at the '<'.
			lex.skipWhitespace();
			lex.mark( 2 );
			int one = lex.peekRead();
			int two = lex.peekRead();
			lex.reset();
			// End of input is valid only once a root element has been read.
			if ( one == -1 )
			{
				if ( getRoot() == null )
				{
					throw new IOException( "the document has no root element" );
				}
				return;
			}
			if ( one != '<' )
			{
				throw new IOException( "text is not allowed outside the root element" );
			}
			if ( two == '!' && lex.peekString( Comment.START ) )
			{
				// Parsed nodes add themselves to this document in their constructors, so the
				// result is not kept.
				new Comment( lex, this );
			}
			else if ( two == '!' && lex.peekString( DOCTYPE_START ) )
			{
				skipDocType( lex );
			}
			else if ( two == '?' && lex.peekString( XMLDecl.START ) )
			{
				new XMLDecl( lex, this );
			}
			else if ( two == '?' )
			{
				// Other processing instructions are skipped through "?>" and not kept.
				lex.skip( 2 );
				lex.readToPattern( XMLDecl.STOP, 2 );
			}
			else if ( getRoot() != null )
			{
				// Anything else starting with '<' is an element. Comments and processing
				// instructions may follow the root, but a second element may not.
				throw new IOException( "the document has more than one root element" );
			}
			else
			{
				new Element( lex, this );
			}
		}
	}

	// skips a DOCTYPE with its internal subset
	private void skipDocType( Lex lex ) throws IOException
	{
		// depth counts the brackets of the internal subset, so a '>' inside it, as in <!ELEMENT a
		// (b)>, does not end the DOCTYPE. Brackets and '>' inside quotes are ignored.
		int depth = 0;
		int quote = 0;
		for ( ;; )
		{
			int c = lex.read();
			if ( c == -1 )
			{
				throw new IOException( "could not find matching '>' in DOCTYPE" );
			}
			else if ( quote != 0 )
			{
				// Only the opening quote character closes a literal, so 'a"b' stays one literal.
				quote = ( c == quote ) ? 0 : quote;
			}
			else if ( c == '"' || c == '\'' )
			{
				quote = c;
			}
			else if ( c == '[' )
			{
				depth++;
			}
			else if ( c == ']' )
			{
				depth--;
			}
			else if ( c == '>' && depth == 0 )
			{
				return;
			}
		}
	}

	/**
	 * returns a deep copy of this Document
	 */
	public Object clone()
	{
		return new Document( this );
	}

	/**
	 * returns true if whitespace between elements was stripped when parsing
	 */
	public boolean isStripped()
	{
		return stripped;
	}

	/**
	 * returns this document
	 */
	public Document getDocument()
	{
		return this;
	}

	/**
	 * returns the root element, or null if there is none
	 */
	public Element getRoot()
	{
		return getFirstElement();
	}

	/**
	 * replaces the root element by the given one, or adds it if there is none
	 */
	public void setRoot( Element root )
	{
		Element old = getRoot();
		if ( old == null )
		{
			addChild( root );
		}
		else if ( old != root )
		{
			replaceChild( old, root );
		}
	}

	/**
	 * sets a new root element with the given name and returns it
	 */
	public Element setRoot( String name )
	{
		Element root = new Element( name );
		setRoot( root );
		return root;
	}

	/**
	 * sets a new root element with no name and returns it
	 */
	public Element newRoot()
	{
		Element root = new Element();
		setRoot( root );
		return root;
	}

	/**
	 * adds the child; an XMLDecl replaces any other and goes before all other children
	 */
	public void addChild( Child child )
	{
		if ( child instanceof XMLDecl )
		{
			XMLDecl decl = getXMLDecl();
			// Adding a second XMLDecl removes the first, so the document never holds two.
			if ( decl != null && decl != child )
			{
				removeChild( decl );
			}
			insertChild( child );
		}
		else
		{
			super.addChild( child );
		}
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

	/**
	 * returns the XML declaration, or null if there is none
	 */
	public XMLDecl getXMLDecl()
	{
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( node instanceof XMLDecl )
			{
				return (XMLDecl)node;
			}
		}
		return null;
	}

	/**
	 * returns the encoding given by the XML declaration, or UTF-8
	 */
	public String getEncoding()
	{
		XMLDecl decl = getXMLDecl();
		return ( decl == null || decl.getEncoding() == null ) ? "UTF-8" : decl.getEncoding();
	}

	/**
	 * returns the namespace that the prefix stands for in the document's own table, or null
	 */
	public String getNamespace( String prefix )
	{
		// The xml prefix is fixed and cannot be mapped elsewhere by the table.
		if ( "xml".equals( prefix ) )
		{
			return XML_NAMESPACE;
		}
		// Only the table given at construction is searched. xmlns declarations are found through
		// the elements.
		return namespaces == null ? null : (String)namespaces.get( prefix );
	}

	/**
	 * returns a prefix that stands for the namespace in the document's own table, or null
	 */
	public String getNamespacePrefix( String namespace )
	{
		if ( namespaces != null )
		{
			// Hashtable order is unspecified, so when several prefixes map to the namespace, any
			// one of them may be returned.
			for ( Enumeration keys = namespaces.keys(); keys.hasMoreElements(); )
			{
				String prefix = (String)keys.nextElement();
				if ( namespace.equals( namespaces.get( prefix ) ) )
				{
					return prefix;
				}
			}
		}
		return null;
	}

	/**
	 * writes out the children of the document, each on a line of its own
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		// Newlines go only between selected children, so no trailing newline is written.
		boolean first = true;
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( isSelected( node, selector, nodeTypes ) )
			{
				if ( !first )
				{
					writer.write( '\n' );
				}
				((Child)node).write( writer, indent, selector, nodeTypes );
				first = false;
			}
		}
	}

	// ---- DOM Methods ----

	public short getNodeType()
	{
		return DOCUMENT_NODE;
	}

	public String getNodeName()
	{
		return "#document";
	}

	public DocumentType getDoctype()
	{
		return null;
	}

	public DOMImplementation getImplementation()
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "getImplementation" );
	}

	public org.w3c.dom.Element getDocumentElement()
	{
		return getRoot();
	}

	public org.w3c.dom.Element createElement( String tagName )
	{
		return new Element( tagName );
	}

	public org.w3c.dom.Element createElementNS( String namespaceURI, String qualifiedName )
	{
		Element element = new Element( qualifiedName );
		// The namespace is declared on the element itself, for the element's own prefix, or as the
		// default namespace when it has no prefix.
		if ( namespaceURI != null )
		{
			element.setNamespace( element.getPrefix(), namespaceURI );
		}
		return element;
	}

	public DocumentFragment createDocumentFragment()
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "createDocumentFragment" );
	}

	public org.w3c.dom.Text createTextNode( String data )
	{
		return new Text( data );
	}

	public org.w3c.dom.Comment createComment( String data )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "use addComment" );
	}

	public CDATASection createCDATASection( String data )
	{
		return new CData( data );
	}

	public ProcessingInstruction createProcessingInstruction( String target, String data )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "createProcessingInstruction" );
	}

	public Attr createAttribute( String name )
	{
		String[] parts = Element.getParts( name );
		return new Attribute( parts[ 0 ], parts[ 1 ], "" );
	}

	public Attr createAttributeNS( String namespaceURI, String qualifiedName )
	{
		String[] parts = Element.getParts( qualifiedName );
		Attribute attribute = new Attribute( parts[ 0 ], parts[ 1 ], "" );
		// The namespace is set directly, with no declaration. When the attribute is added to an
		// element where the prefix is undeclared, it keeps this namespace.
		attribute.namespace = namespaceURI;
		return attribute;
	}

	public EntityReference createEntityReference( String name )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "createEntityReference" );
	}

	public org.w3c.dom.NodeList getElementsByTagName( String tagName )
	{
		NodeList list = new NodeList();
		addDescendants( list, null, tagName );
		return list;
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS( String namespaceURI, String localName )
	{
		NodeList list = new NodeList();
		// A null namespace is passed as "" rather than null, which getElementsByTagName passes to
		// match any namespace.
		addDescendants( list, namespaceURI == null ? "" : namespaceURI, localName );
		return list;
	}

	public org.w3c.dom.Element getElementById( String elementId )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "getElementById" );
	}

	public org.w3c.dom.Node importNode( org.w3c.dom.Node node, boolean deep )
	{
		if ( !( node instanceof Child ) )
		{
			throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "only nodes of this package can be imported" );
		}
		// Returns a copy and leaves the argument where it is. Nodes from other DOM implementations
		// are refused.
		return ((Child)node).cloneNode( deep );
	}

	public org.w3c.dom.Node adoptNode( org.w3c.dom.Node node )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "adoptNode" );
	}

	public org.w3c.dom.Node renameNode( org.w3c.dom.Node node, String namespaceURI, String qualifiedName )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "renameNode" );
	}

	public String getInputEncoding()
	{
		// Same as getXmlEncoding: null when there is no declaration.
		return getXmlEncoding();
	}

	public String getXmlEncoding()
	{
		XMLDecl decl = getXMLDecl();
		return decl == null ? null : decl.getEncoding();
	}

	public String getXmlVersion()
	{
		XMLDecl decl = getXMLDecl();
		// Without a declaration the version is 1.0.
		return decl == null ? "1.0" : decl.getVersion();
	}

	public void setXmlVersion( String xmlVersion )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setXmlVersion" );
	}

	public boolean getXmlStandalone()
	{
		return false;
	}

	public void setXmlStandalone( boolean xmlStandalone )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setXmlStandalone" );
	}

	public boolean getStrictErrorChecking()
	{
		return false;
	}

	/**
	 * Ignored; getStrictErrorChecking always returns false.
	 */
	public void setStrictErrorChecking( boolean strictErrorChecking )
	{}

	public String getDocumentURI()
	{
		return null;
	}

	public void setDocumentURI( String documentURI )
	{}

	public DOMConfiguration getDomConfig()
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "getDomConfig" );
	}

	public void normalizeDocument()
	{}
}
