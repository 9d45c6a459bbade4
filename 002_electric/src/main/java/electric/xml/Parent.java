package electric.xml;

import org.w3c.dom.DOMException;

/**
 * A Parent is a Child that has children of its own: an Element or a Document.
 * The children are kept in order in a NodeList.
 *
 */
public abstract class Parent extends Child
{
	static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	NodeList children = new NodeList();

	/**
	 * constructor
	 */
	protected Parent()
	{}

	/**
	 * creates a Parent and adds it to the specified Parent
	 */
	protected Parent( Parent parent )
	{
		super( parent );
	}

	/**
	 * returns the namespace that the prefix stands for in this scope ("" for the default
	 * namespace), or null if the prefix is not declared
	 */
	public abstract String getNamespace( String prefix );

	/**
	 * returns a prefix that stands for the namespace in this scope ("" for the default
	 * namespace), or null if there is none
	 */
	public abstract String getNamespacePrefix( String namespace );

	/**
	 * adds the child to the end of the children, taking it away from its previous parent
	 */
	public void addChild( Child child )
	{
		// A node has a single pair of sibling links, so it is first taken out of its old parent's
		// list.
		detach( child );
		children.append( child );
	}

	/**
	 * adds the child in front of the children, taking it away from its previous parent
	 */
	void insertChild( Child child )
	{
		detach( child );
		children.insert( child );
	}

	/**
	 * replaces the old child by the new one, at the same place
	 */
	public void replaceChild( Child oldChild, Child newChild )
	{
		// newChild is detached first in case it is already a child here. It is then linked right
		// after oldChild, and oldChild is removed, so newChild takes oldChild's place.
		detach( newChild );
		oldChild.setNextSiblingNode( newChild );
		children.remove( oldChild );
		oldChild.setParent( null );
	}

	// takes the child away from its parent and makes this its parent
	private void detach( Child child )
	{
		if ( child.getParent() != null )
		{
			child.getParent().removeChild( child );
		}
		child.setParent( this );
	}

	/**
	 * removes every child
	 */
	public void removeChildren()
	{
		// Parents are cleared while the links still exist; clear() nulls next, which would end
		// this walk early.
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			((Child)node).setParent( null );
		}
		children.clear();
	}

	/**
	 * returns true if this has any child
	 */
	public boolean hasChildren()
	{
		return children.getFirst() != null;
	}

	// ---- element methods ----

	/**
	 * creates an element with the given name and adds it to the end of the children
	 */
	public Element addElement( String name )
	{
		return addElement( new Element( name ) );
	}

	/**
	 * adds the element to the end of the children and returns it
	 */
	public Element addElement( Element element )
	{
		addChild( element );
		return element;
	}

	/**
	 * returns true if there is a child element with the given name
	 */
	public boolean hasElement( String name )
	{
		return getElement( null, name ) != null;
	}

	/**
	 * returns true if there is any child element
	 */
	public boolean hasElements()
	{
		return getElement( null, null ) != null;
	}

	/**
	 * returns the first child element, or null if there is none
	 */
	public Element getFirstElement()
	{
		return getElement( null, null );
	}

	/**
	 * returns the first child element with the given name, or null
	 */
	public Element getElement( String name )
	{
		return getElement( null, name );
	}

	/**
	 * returns the first child element with the given namespace and name, or null;
	 * a null namespace matches any namespace and a null name any name
	 */
	public Element getElement( String namespace, String name )
	{
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			// A null name matches any element and then the namespace is ignored, since hasName is
			// not called.
			if ( node instanceof Element && ( name == null || ((Element)node).hasName( namespace, name ) ) )
			{
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * returns the child element at the given index, counting elements from 1, or null
	 */
	public Element getElementAt( int index )
	{
		Elements elements = getElements();
		// Counts from 1, so index 0 or below gives null.
		for ( int i = 1; elements.hasMoreElements(); i++ )
		{
			Element element = elements.next();
			if ( i == index )
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * returns the first element selected by the xpath, or null
	 */
	public Element getElement( XPath xpath ) throws XPathException
	{
		return xpath.getElement( this );
	}

	/**
	 * returns the elements selected by the xpath
	 */
	public Elements getElements( XPath xpath ) throws XPathException
	{
		return xpath.getElements( this );
	}

	/**
	 * returns the child elements
	 */
	public Elements getElements()
	{
		return getElements( null, null );
	}

	/**
	 * returns the child elements with the given name
	 */
	public Elements getElements( String name )
	{
		return getElements( null, name );
	}

	/**
	 * returns the child elements with the given namespace and name; a null namespace
	 * matches any namespace and a null name any name
	 */
	public Elements getElements( String namespace, String name )
	{
		NodeList list = new NodeList();
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( node instanceof Element && ( name == null || ((Element)node).hasName( namespace, name ) ) )
			{
				// Each element is wrapped in a Selection, so the returned list has its own links
				// and leaves the children's links untouched.
				list.append( new Selection( node ) );
			}
		}
		return new Elements( list );
	}

	/**
	 * removes the first child element with the given name and returns it, or null
	 */
	public Element removeElement( String name )
	{
		return removeElement( null, name );
	}

	/**
	 * removes the first child element with the given namespace and name and returns it, or null
	 */
	public Element removeElement( String namespace, String name )
	{
		Element element = getElement( namespace, name );
		if ( element != null )
		{
			element.remove();
		}
		return element;
	}

	/**
	 * removes the child elements with the given name and returns them
	 */
	public Elements removeElements( String name )
	{
		return removeElements( null, name );
	}

	/**
	 * removes the child elements with the given namespace and name and returns them
	 */
	public Elements removeElements( String namespace, String name )
	{
		NodeList list = new NodeList();
		Elements elements = getElements( namespace, name );
		// Removing an element unlinks it from its parent, but the Selection chain being walked is
		// unaffected. Each removed element is wrapped again for the result.
		while ( elements.hasMoreElements() )
		{
			Element element = elements.next();
			element.remove();
			list.append( new Selection( element ) );
		}
		return new Elements( list );
	}

	// ---- writing ----

	// returns true if the node is to be written, given the selector and the node types it applies to
	static boolean isSelected( Node node, INodeSelector selector, int nodeTypes )
	{
		// Without a selector every node is written.
		if ( selector == null )
		{
			return true;
		}
		// nodeTypes 0 means elements only. ELEMENT|TEXT (3) lets the selector decide for both
		// elements and text. Any other kind of node is always written.
		int types = ( nodeTypes == 0 ) ? ELEMENT : nodeTypes;
		if ( ( node instanceof Element && ( types & ELEMENT ) != 0 ) || ( node instanceof Text && ( types & TEXT ) != 0 ) )
		{
			return selector.isSelected( node );
		}
		return true;
	}

	// adds the descendant elements with the given name ("*" matches all) to the list; with a null
	// namespace the name is the tag name, otherwise the local name in that namespace ("" for none)
	void addDescendants( NodeList list, String namespace, String name )
	{
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			if ( node instanceof Element )
			{
				Element element = (Element)node;
				// An element with no namespace is compared as "", so namespace "" picks exactly
				// those.
				String elementNamespace = ( element.getNamespace() == null ) ? "" : element.getNamespace();
				// name must not be null. With a null namespace it is compared with getTagName(),
				// otherwise with getName().
				boolean nameMatches = "*".equals( name ) || ( namespace == null ? name.equals( element.getTagName() ) : name.equals( element.getName() ) );
				if ( nameMatches && ( namespace == null || "*".equals( namespace ) || namespace.equals( elementNamespace ) ) )
				{
					list.append( new Selection( element ) );
				}
				// Depth first: an element is listed before its own descendants, giving document
				// order.
				element.addDescendants( list, namespace, name );
			}
		}
	}

	// ---- DOM Methods ----

	public org.w3c.dom.NodeList getChildNodes()
	{
		// This is a snapshot of Selections. Later changes to the children do not show in it, and
		// item() returns the unwrapped nodes.
		NodeList list = new NodeList();
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			list.append( new Selection( node ) );
		}
		return list;
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return children.getFirst();
	}

	public org.w3c.dom.Node getLastChild()
	{
		return children.getLast();
	}

	public boolean hasChildNodes()
	{
		return hasChildren();
	}

	public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
	{
		// The node must be a Child or the cast throws ClassCastException.
		addChild( (Child)newChild );
		return newChild;
	}

	public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
	{
		if ( refChild == null )
		{
			return appendChild( newChild );
		}
		detach( (Child)newChild );
		((Child)refChild).setPreviousSiblingNode( (Child)newChild );
		return newChild;
	}

	public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
	{
		// A node that belongs to another parent, or to none, is rejected here, before any link is
		// changed.
		if ( !( oldChild instanceof Child ) || ((Child)oldChild).getParent() != this )
		{
			throw new DOMException( DOMException.NOT_FOUND_ERR, "not a child of this node" );
		}
		children.remove( (Child)oldChild );
		((Child)oldChild).setParent( null );
		return oldChild;
	}

	public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
	{
		// The DOM order of arguments is the reverse of replaceChild(Child, Child). As DOM
		// requires, the replaced node is returned.
		replaceChild( (Child)oldChild, (Child)newChild );
		return oldChild;
	}

	public String getTextContent()
	{
		StringBuffer buffer = new StringBuffer();
		for ( Node node = children.getFirst(); node != null; node = node.next )
		{
			// Only text is collected, descending into child parents in document order; other nodes
			// add nothing.
			if ( node instanceof Text )
			{
				buffer.append( ((Text)node).string );
			}
			else if ( node instanceof Parent )
			{
				buffer.append( ((Parent)node).getTextContent() );
			}
		}
		return buffer.toString();
	}

	public String lookupNamespaceURI( String prefix )
	{
		// A null prefix means the default namespace, looked up as "".
		return getNamespace( prefix == null ? "" : prefix );
	}

	public boolean isDefaultNamespace( String namespaceURI )
	{
		// A null namespace is never the default one.
		return namespaceURI != null && namespaceURI.equals( getNamespace( "" ) );
	}
}
