package electric.xml;

import electric.util.encoding.Encodings;
import electric.util.io.Streams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A Child is a Node that only has an immediate parent and 2
 * sibling nodes (i.e. a next and previous node).
 *
 *
 */
public abstract class Child extends Node implements Cloneable
{
	protected Parent parent;

	/**
	 * constructor
	 */
	protected Child()
	{}

	/**
	 * creates a Child and adds it to the specified Parent
	 */
	protected Child( Parent parent )
	{
		// The parent field is not set here; addChild is relied on to set it.
		parent.addChild( this );
	}

	/**
	 * returns the uncompressed string representation of an XML object rooted at this node
	 */
	public String toString()
	{
		// The returned document is discarded; the call has no effect on the result.
		getDocument(); // returns a docuemnt if its a child
		return toString( getStartIndent() );
	}

	/**
	 * returns the indented string representation of an XML object rooted at this node
	 */
	public String toString( int indent )
	{
		return toString( indent, null, 0 );
	}

	/**
	 * returns the indented string representation valid XML elements,
	 * parsed using the INodeSelector element selector
	 * valid nodeTypes are defined in the Node class
	 */
	public String toString( int indent, INodeSelector selector )
	{
		return toString( indent, selector, 0 );
	}

	/**
	 * returns the indented string representation valid XML elements,
	 * parsed using the INodeSelector element selector
	 * valid nodeTypes are defined in the Node class
	 */
	public String toString( int indent, INodeSelector selector, int nodeTypes )
	{
		StringWriter writer = new StringWriter();
		try
		{
			write( writer, indent, selector, nodeTypes );
		}
		catch ( IOException exception )
		{
		}
		return writer.toString();
	}

	/**
	 * makes and returns a copy of this node
	 */
	public abstract Object clone();

	/**
	 * sets the parent
	 */
	public void setParent( Parent parent )
	{
		this.parent = parent;
	}

	/**
	 * returns the parent
	 */
	public Parent getParent()
	{
		return parent;
	}

	/**
	 * replaces this object in the parent's content by the given replacement object
	 */
	public void replaceWith( Child replacement )
	{
		parent.replaceChild( this, replacement );
	}

	/**
	 * retrieves the next sibling Child
	 */
	public Child getNextSiblingChild()
	{
		return (Child)getNextSiblingNode();
	}
	
	/**
	 * sets the next sibling child
	 */
	public Child setNextSiblingChild( Child newChild )
	{
		// The new sibling takes this node's parent before it is linked in.
		newChild.setParent( parent );
		setNextSiblingNode( newChild );
		return this;
	}

	/**
	 * retrieves the previous sibling child
	 */
	public Child getPreviousSiblingChild()
	{
		return (Child)getPreviousSiblingNode();
	}
	
	/**
	 * sets the previous sibling child
	 */
	public Child setPreviousSiblingChild( Child newChild )
	{
		newChild.setParent( parent );
		setPreviousSiblingNode( newChild );
		return this;
	}

	/**
	 * returns the document root we belong to
	 */
	public Document getDocument()
	{
		return parent == null ? null : parent.getDocument();
	}

	/**
	 * returns the root node ( an Element node ) if the node is from a Document 
	 * or if the node is from a DocumentFragment then the Element node within the DocumentFragment
	 * is returned
	 */
	public Element getRoot()
	{
		return parent == null ? null : parent.getRoot();
	}

	// determine whether the indent should be used when writing out this child
	private int getStartIndent()
	{
		Document document = getDocument();
		// An indent of 0 is used when there is no document or the document is stripped, and -1
		// otherwise; toString, write and the file and stream writers all start from this value.
		return ( document == null || document.isStripped() ) ? 0 : -1;
	}
	
	// writes out an indentation of spaces
	void indent( Writer writer, int amount ) throws IOException
	{
		for ( int i = 0; i < amount; i++ )
		{
			writer.write( ' ' );
		}
	}

	/**
	 * writes out the uncompressed representation of an XML object to the given writer,
	 * starting at the given indentation and using the given element selector on any Elements
	 * with valid nodeTypes
	 */
	public abstract void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException;

	/**
	 * writes out the XML document to the given writer
	 */
	public void write( Writer writer ) throws IOException
	{
		write( writer, getStartIndent(), null, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given writer which are validated by the given selector
	 */
	public void write( Writer writer, INodeSelector selector ) throws IOException
	{
		write( writer, getStartIndent(), selector, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given writer which are validated by the given selector
	 * valid node types are Node.ELEMENT and Node.TEXT
	 */
	public void write( Writer writer, INodeSelector selector, int nodeTypes ) throws IOException
	{
		write( writer, getStartIndent(), selector, nodeTypes );
	}

	/**
	 * returns the string representation of the XML node in the bytes specified by its
	 * document's encoding, or the platform default if it has no document
	 */
	public byte[] getBytes() throws UnsupportedEncodingException
	{
		return getBytes( null, 0 );
	}

	/**
	 * returns the string representation of the XML node and all its children 
	 * which are validated by the given selector in the bytes specified by its
	 * document's encoding, or the platform default if it has no document
	 */
	public byte[] getBytes( INodeSelector selector ) throws UnsupportedEncodingException
	{
		return getBytes( selector, 0 );
	}

	/**
	 * returns the string representation of the XML node and all its children 
	 * which are validated by the given selector and node types in the bytes specified 
	 * by its document's encoding, or the platform default if it has no document
	 */
	public byte[] getBytes( INodeSelector selector, int nodeTypes ) throws UnsupportedEncodingException
	{
		// Bytes are always produced from an indent of -1, regardless of getStartIndent.
		String string = toString( -1, selector, nodeTypes );
		Document document = getDocument();
		if ( document == null )
		{
			// Without a document the platform default charset is used.
			return string.getBytes();
		}
		else
		{
			return string.getBytes( Encodings.getJavaEncoding( document.getEncoding() ) );
		}
	}

	// ---- write to file methods ----

	/**
	 * writes out the XML document to the given file using the document's specified encoding
	 */
	public void write( File file ) throws IOException
	{
		write( file, null, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given file using 
	 * the document's specified encoding which are validated by the given selector
	 */
	public void write( File file, INodeSelector selector ) throws IOException
	{
		write( file, selector, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given file using 
	 * the document's specified encoding which are validated by the given selector
	 * valid node types are Node.ELEMENT and Node.TEXT
	 */
	public void write( File file, INodeSelector selector, int nodeTypes ) throws IOException
	{
		// Needs a document for its encoding; a detached node causes a NullPointerException here,
		// as in the OutputStream variant.
		Writer writer = new BufferedWriter( Streams.getWriter( file, getDocument().getEncoding() ) );
		try
		{
			write( writer, getStartIndent(), selector, nodeTypes );
		}
		finally
		{
			// The file writer is always closed, even when writing fails.
			writer.close();
		}
	}

	// ---- write to OutputStream methods---

	/**
	 * writes out the XML document to the given OutputStream using the document's 
	 * specified encoding
	 */
	public void write( OutputStream outputStream ) throws IOException
	{
		write( outputStream, null, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given OutputStream 
	 * using the document's specified encoding which are validated by the given selector
	 */
	public void write( OutputStream outputStream, INodeSelector selector ) throws IOException
	{
		write( outputStream, selector, 0 );
	}

	/**
	 * writes out the XML node and all its children to the given OutputStream 
	 * using the document's specified encoding which are validated by the given selector
	 * valid node types are Node.ELEMENT and Node.TEXT
	 */
	public void write( OutputStream outputStream, INodeSelector selector, int nodeTypes ) throws IOException
	{
		// The stream is flushed but not closed; the caller owns the OutputStream.
		Writer writer = Streams.getWriter( outputStream, getDocument().getEncoding() );
		write( writer, getStartIndent(), selector, nodeTypes );
		writer.flush ();
	}

	// --- DOM methods ---

	/**
	 * create a new object which is a copy of this node
	 */
	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		// Always a full copy through clone; the deep flag is ignored.
		return (org.w3c.dom.Node)clone();
	}

	/**
	 * the owner Document of this node
	 */
	public org.w3c.dom.Document getOwnerDocument()
	{
		return getDocument();
	}

	/**
	 * the parent node
	 */
	public org.w3c.dom.Node getParentNode()
	{
		return parent;
	}
}
