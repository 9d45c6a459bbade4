package electric.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * A Node is the base of every XML object. Nodes are linked to their next and
 * previous siblings, which is how the children of a Parent, the attributes of
 * an Element and the steps of an xpath are chained together.
 *
 * <p>The DOM methods have defaults for a node with no name, value or children;
 * the subclasses override the ones that apply to them.
 *
 */
public abstract class Node implements org.w3c.dom.Node
{
	/**
	 * node type flag for elements, used as the nodeTypes argument when writing
	 */
	public static final int ELEMENT = 1;

	/**
	 * node type flag for text, used as the nodeTypes argument when writing
	 */
	public static final int TEXT = 2;

	Node next;
	Node previous;

	/**
	 * constructor
	 */
	protected Node()
	{}

	/**
	 * returns the next sibling node, or null if this is the last one
	 */
	public Node getNextSiblingNode()
	{
		return next;
	}

	/**
	 * returns the previous sibling node, or null if this is the first one
	 */
	public Node getPreviousSiblingNode()
	{
		return previous;
	}

	/**
	 * inserts the given node right after this node
	 */
	public void setNextSiblingNode( Node node )
	{
		// The node's old links are overwritten without telling its former neighbours, so it must
		// already be unlinked. node.next has to read next before next is changed on the last line.
		node.previous = this;
		node.next = next;
		if ( next != null )
		{
			next.previous = node;
		}
		next = node;
	}

	/**
	 * inserts the given node right before this node
	 */
	public void setPreviousSiblingNode( Node node )
	{
		// Mirror of setNextSiblingNode: previous is read before it is replaced, and the node must
		// not still be linked elsewhere.
		node.next = this;
		node.previous = previous;
		if ( previous != null )
		{
			previous.next = node;
		}
		previous = node;
	}

	// ---- DOM Methods ----

	public String getNodeName()
	{
		return null;
	}

	public String getNodeValue()
	{
		return null;
	}

	public void setNodeValue( String nodeValue )
	{}

	public short getNodeType()
	{
		return 0;
	}

	public org.w3c.dom.Node getParentNode()
	{
		return null;
	}

	/**
	 * A new empty list on each call, so a childless node reports length 0.
	 */
	public org.w3c.dom.NodeList getChildNodes()
	{
		return new NodeList();
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return null;
	}

	public org.w3c.dom.Node getLastChild()
	{
		return null;
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return previous;
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return next;
	}

	public NamedNodeMap getAttributes()
	{
		return null;
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		return null;
	}

	public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
	{
		// Nodes without children reject any change to children; Parent overrides these methods.
		throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "this node cannot have children" );
	}

	public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
	{
		throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "this node cannot have children" );
	}

	public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
	{
		throw new DOMException( DOMException.NOT_FOUND_ERR, "this node has no children" );
	}

	public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
	{
		throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "this node cannot have children" );
	}

	public boolean hasChildNodes()
	{
		return false;
	}

	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "cloneNode" );
	}

	public void normalize()
	{}

	public boolean isSupported( String feature, String version )
	{
		return false;
	}

	public String getNamespaceURI()
	{
		return null;
	}

	public String getPrefix()
	{
		return null;
	}

	public void setPrefix( String prefix )
	{}

	public String getLocalName()
	{
		return null;
	}

	public boolean hasAttributes()
	{
		return false;
	}

	public String getBaseURI()
	{
		return null;
	}

	public short compareDocumentPosition( org.w3c.dom.Node other )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition" );
	}

	public String getTextContent()
	{
		// Nodes with a value use it as their text content, and setTextContent writes it back the
		// same way.
		return getNodeValue();
	}

	public void setTextContent( String textContent )
	{
		setNodeValue( textContent );
	}

	public boolean isSameNode( org.w3c.dom.Node other )
	{
		return this == other;
	}

	public String lookupPrefix( String namespaceURI )
	{
		return null;
	}

	public boolean isDefaultNamespace( String namespaceURI )
	{
		return false;
	}

	public String lookupNamespaceURI( String prefix )
	{
		return null;
	}

	public boolean isEqualNode( org.w3c.dom.Node other )
	{
		// Uses the node's equals method, which is identity unless a subclass overrides it.
		return equals( other );
	}

	public Object getFeature( String feature, String version )
	{
		return null;
	}

	public Object setUserData( String key, Object data, UserDataHandler handler )
	{
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "setUserData" );
	}

	public Object getUserData( String key )
	{
		return null;
	}

	/**
	 * true for an attribute named id; the Attr method, supplied here for Attribute
	 */
	public boolean isId()
	{
		// Only an Attribute can be an id; any other node gives false.
		return ( this instanceof Attribute ) && ((Attribute)this).isId;
	}

	/**
	 * schema type information is not kept, so this is always null
	 */
	public TypeInfo getSchemaTypeInfo()
	{
		return null;
	}
}
