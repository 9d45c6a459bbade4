package electric.xml;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;

/**
 * An Attribute represents a named XML attribute value. Attribute instances
 * are typically created when parsing an XML
 * document and are associated with Elements which automatically handle
 * adding and associating Attributes with their respective Elements.
 *
 * <p>Every Attribute instance may optionaly have an associated namespace which is determined
 * from its prefix and Element. If an Attribute is an xml namespace declaration then 
 * <b>isNamespace</b> will return true.
 *
 */
public final class Attribute extends Node implements IQNamed, Attr 
{
	private Element element;
	private String prefix;
	String namespace;
	String name;
	String value;
	boolean isNamespace;
	boolean isId;
	// if raw is true then we do not escape the attribute value
	private boolean raw;

	/**
	 * creates an Attribute with an attribute name and value
	 */
	public Attribute( String name, String value )
	{
		this.name = name;
		this.value = value;
		initialize();
	}

	/**
	 * creates an Attribute with an attribute prefix, name and value
	 */
	public Attribute( String prefix, String name, String value )
	{
		this.prefix = prefix;
		this.name = name;
		this.value = value;
		initialize();
	}

	/**
	 * creates an Attribute that is a copy of the given attribute
	 */
	public Attribute( Attribute attribute )
	{
		// The element is not copied, so the copy has no owner element until it is resolved again.
		prefix = attribute.prefix;
		namespace = attribute.namespace;
		name = attribute.name;
		value = attribute.value;
		isNamespace = attribute.isNamespace;
		isId = attribute.isId;
		raw = attribute.raw;
	}
	
	/**
	 * Skips initialize, so the name is kept as given and no namespace is set.
	 */
	Attribute( String name, String value, boolean ns )
	{
		this.name = name;
		this.value = value;
		isNamespace = ns;
	}
	
	/**
	 * creates an Attribute from a Lex stream positioned at the start of the attribute
	 */
	public Attribute( Lex lex, Element parent ) throws IOException
	{
		name = lex.readToken();
		// A token followed by ':' is a prefix; the token after the colon becomes the local name.
		if ( lex.peek() == ':' )
		{
			// qualified
			prefix = name;
			lex.read();
			name = lex.readToken();
		}
		lex.readChar( '=' );
		lex.skipWhitespace();
		// Whitespace is skipped only after '=', not before it; the value ends at the same quote
		// character it started with.
		int quote = lex.read();
		if ( quote == '"' )
		{
			value = lex.readToPattern( "\"", 66 );
		}
		else if ( quote == '\'' )
		{
			value = lex.readToPattern( "'", 66 );
		}
		else
		{
			throw new IOException( "missing quote at start of attribute" );
		}
		initialize();
	}

	public boolean equals( Object object )
	{
		// The prefix is not compared, so two attributes differing only in prefix with equal
		// resolved namespaces are equal; hashCode uses name and value only, which stays consistent
		// with this.
		return ((object instanceof Attribute) && ((Attribute)object).name.equals( name ) && ((Attribute)object).value.equals( value ) && ArrayUtil.equals( ((Attribute)object).namespace, namespace ));
	}

	public int hashCode()
	{
		// Assumes name and value are non-null; a null value causes a NullPointerException here and
		// in equals.
		return name.hashCode() + value.hashCode();
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		if ( isNamespace )
		{
			buffer.append( "xmlns" );
			if ( name.length() > 0 )
			{
				buffer.append( ':' ).append( name );
			}
		}
		else
		{
			if ( prefix != null )
			{
				buffer.append( prefix ).append( ':' );
			}
			buffer.append( name );
		}
		// The value is written unescaped here; only write applies escaping.
		buffer.append( "='" ).append( value ).append( '\'' );
		return buffer.toString();
	}

	/**
	 * returns a copy of this Attribute with the same value
	 */
	public Object clone()
	{
		return new Attribute( this );
	}

	/**
	 * gets the name of the attribute
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * gets the qualified name of the attribute
	 */
	public String getQName()
	{
		// Joins the namespace URI, not the prefix, with the local name.
		return namespace == null ? name : namespace +":"+name;
	}

	/**
	 * gets the namespace prefix for the attribute if one was provided when
	 * the attribute was created.
	 * Note that even if the attribute has a namespace prefix you may
	 * not be able to determine the namespace viewing only this attribute
	 * because the namespace may be specified by its parent Element.
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * gets the namespace for the attribute, as resolved from its prefix
	 */
	public String getNamespace()
	{
		return namespace;
	}

	/**
	 * returns true if this Attribute is a namespace declaration
	 */
	public boolean isNamespace()
	{
		return isNamespace;
	}

	/**
	 * returns true if the given attribute otherNamespace and otherName matches
	 */
	public boolean hasName( String otherNamespace, String otherName )
	{
		if ( name.equals( otherName ) )
		{
			if ( otherNamespace == null )
			{
				return true;
			}
			else if ( namespace == null )
			{
				return false;
			}
			else
			{
				return namespace.equals( otherNamespace );
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * gets the attribute value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * sets the attribute value
	 */
	public void setValue( String value )
	{
		this.value = value;
	}

	//--------------------------------------------------------

	private void initialize()
	{
		// default namespace
		if ( "xmlns".equals( name ) )
		{
			isNamespace = true;
			// A bare "xmlns" declares the default namespace, so the name is emptied and written
			// back as plain "xmlns".
			name = "";
			namespace = "http://www.w3.org/XML/1998/namespace";
		}

		// xml namespace
		else
		if ( "xmlns".equals( prefix ) )
		{
			isNamespace = true;
			// For "xmlns:p" the declared prefix p is kept as the name and the "xmlns" prefix is
			// dropped, so it is written back as "xmlns:p".
			prefix = null;
			namespace = "http://www.w3.org/XML/1998/namespace";
		}

		else
		if ( "id".equals( name ) )
		{
			isId = true;
		}
	}

	void resolve( Element parent ) throws NamespaceException
	{
		this.element = parent;
		// The reserved "xml" prefix is never looked up in the parent.
		if ( prefix != null && !prefix.equals( "xml" ) )
		{
			namespace = parent.getNamespace( prefix );
			if ( namespace == null )
			{
				// Resolution fails when no in-scope declaration binds the prefix.
				throw new NamespaceException( "could not find namespace with prefix " + prefix );
			}
		}
	}

	/**
	 * returns the Element parent lf this attribute
	 */
	public Element getElement()
	{
		return element;
	}

	/**
	 * instructs the attribute whether it should escape the data when writing out the attribute value
	 */
	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}

	/**
	 * returns the raw flag determining whether the data is escaped
	 */
	public boolean getRaw()
	{
		return raw;
	}

	/**
	 * writes out the attribute with the specified indent
	 */
	public void write( Writer writer, int indent ) throws IOException
	{
		if ( isNamespace )
		{
			writer.write( "xmlns" );
			if ( name.length() > 0 )
			{
				writer.write( ':' );
				writer.write( name );
			}
		}
		else
		{
			if ( prefix != null )
			{
				writer.write( prefix );
				writer.write( ':' );
			}
			writer.write( name );
		}
		writer.write( "='" );
		// A null value is written as the literal text null.
		if ( value == null )
		{
			writer.write( "null" );
		}
		else
		{
			if ( raw )
			{
				writer.write( value );
			}
			else
			{
				Text.writeWithSubstitution( writer, value );
			}
		}
		writer.write( '\'' );
	}
	
	// ---- DOM Methods ----

	/**
	 * a short indicating the nature of this node
	 */
	public short getNodeType()
	{
		return Node.ATTRIBUTE_NODE;
	}
	
	/**
	 * the name of this node
	 */
	public String getNodeName()
	{
		return isNamespace ? ( name.length() == 0 ? "xmlns" : "xmlns:"+name ) : getQName();
	}
	
	/**
	 * the value of this node
	 */
	public String getNodeValue()
	{
		return value;
	}
	
	/**
	 * the value of this node
	 */
	public void setNodeValue( String nodeValue )
	{
		value = nodeValue;
	}

	/**
	 * the namespace prefix of this attribute
	 */
	public void setPrefix( String prefix )
	{
		this.prefix = prefix;
	}

	/**
	 * create a new object which is a copy of this node
	 */
	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		return new Attribute( this );
	}

	/**
	 * the owner Document of this node
	 */
	public org.w3c.dom.Document getOwnerDocument()
	{
		return element != null ? element.getOwnerDocument() : null;
	}

	/**
	 * returns the local name minus the namespace prefix
	 */
	public String getLocalName()
	{
		return name;
	}

	/**
	 * returns the namespace of this node if one is specified
	 */
	public String getNamespaceURI()
	{
		return namespace;
	}

	/**
	 * returns the element wo which this attribute belongs
	 */
	public org.w3c.dom.Element getOwnerElement()
	{
		return element;
	}

	/**
	 * returns true since Attributes are always specified
	 * at creation time
	 */
	public boolean getSpecified()
	{
		return true;
	}
}
