package electric.xml;

/**
 * A NodeList is a chain of nodes linked through their sibling links. It holds
 * the children of a Parent, the attributes of an Element, the steps of an xpath
 * and the Selections found by an xpath.
 *
 * <p>A node may be inserted before the first or after the last node through its
 * own sibling methods, so the ends are found again by following the links.
 *
 */
public class NodeList implements org.w3c.dom.NodeList
{
	public Node first;
	Node last;

	/**
	 * constructor
	 */
	public NodeList()
	{}

	/**
	 * adds the node to the end of the list
	 */
	public void append( Node node )
	{
		// getLast follows the links, so this works even when nodes were linked past the recorded
		// end.
		Node end = getLast();
		if ( end == null )
		{
			// A node added to an empty list drops any stale links, so first and last are exactly
			// this node.
			node.previous = null;
			node.next = null;
			first = node;
		}
		else
		{
			end.setNextSiblingNode( node );
		}
		last = node;
	}

	/**
	 * adds the node to the front of the list
	 */
	void insert( Node node )
	{
		Node start = getFirst();
		if ( start == null )
		{
			append( node );
		}
		else
		{
			start.setPreviousSiblingNode( node );
			first = node;
		}
	}

	/**
	 * unlinks the node from the list
	 */
	void remove( Node node )
	{
		// The ends are checked before the node's links are cleared, because getFirst and getLast
		// move along those links.
		if ( node == getFirst() )
		{
			first = node.next;
		}
		if ( node == getLast() )
		{
			last = node.previous;
		}
		// Neighbours are joined directly. Removing the only node leaves both first and last null.
		if ( node.previous != null )
		{
			node.previous.next = node.next;
		}
		if ( node.next != null )
		{
			node.next.previous = node.previous;
		}
		node.next = null;
		node.previous = null;
	}

	/**
	 * unlinks every node
	 */
	void clear()
	{
		while ( getFirst() != null )
		{
			remove( first );
		}
	}

	/**
	 * returns the first node, or null if the list is empty
	 */
	Node getFirst()
	{
		// A node may have been linked before first through its own sibling methods, so this walks
		// back to the real start and records it.
		while ( first != null && first.previous != null )
		{
			first = first.previous;
		}
		return first;
	}

	/**
	 * returns the last node, or null if the list is empty
	 */
	Node getLast()
	{
		// When last was never set, the search starts from first. For example, after insert alone,
		// last is still null.
		if ( last == null )
		{
			last = first;
		}
		while ( last != null && last.next != null )
		{
			last = last.next;
		}
		return last;
	}

	// ---- DOM Methods ----

	/**
	 * returns the node at the given 0-based index, unwrapped from its Selection
	 */
	public org.w3c.dom.Node item( int index )
	{
		// Walks from the start on every call, so index i costs i steps. A negative index or one
		// past the end gives null.
		Nodes nodes = new Nodes( this );
		for ( int i = 0; nodes.hasMoreElements(); i++ )
		{
			Node node = nodes.nextNode();
			if ( i == index )
			{
				return node;
			}
		}
		return null;
	}

	/**
	 * returns the number of nodes
	 */
	public int getLength()
	{
		return new Nodes( this ).size();
	}
}
