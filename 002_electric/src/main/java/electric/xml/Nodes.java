package electric.xml;

import java.util.Enumeration;

/**
 * Nodes enumerates the nodes of a NodeList. Nodes wrapped in a Selection are
 * returned unwrapped.
 *
 */
public class Nodes implements Enumeration
{
	private NodeList list;
	private Node next;
	Node current;

	/**
	 * creates an enumeration over the given list
	 */
	public Nodes( NodeList list )
	{
		this.list = list;
		// The start is fixed here. Nodes linked before it later are not enumerated.
		next = list.getFirst();
	}

	/**
	 * returns true if there are more nodes
	 */
	public boolean hasMoreElements()
	{
		return next != null;
	}

	/**
	 * returns the next node, or null if there are no more
	 */
	public Node nextNode()
	{
		if ( next == null )
		{
			return null;
		}
		Node node = next;
		// Advancing before returning lets a caller unlink the returned node without losing its
		// place.
		next = next.next;
		current = ( node instanceof Selection ) ? ((Selection)node).getNode() : node;
		return current;
	}

	/**
	 * returns the next node
	 */
	public Object nextElement()
	{
		return nextNode();
	}

	// returns the first node of the list, unwrapped
	Node getFirstNode()
	{
		// Always the list's first node, whatever the enumeration position.
		Node node = list.getFirst();
		return ( node instanceof Selection ) ? ((Selection)node).getNode() : node;
	}

	/**
	 * returns the number of nodes in the list
	 */
	public int size()
	{
		int size = 0;
		// Counts the whole list from its start, not just the nodes that remain to be enumerated.
		for ( Node node = list.getFirst(); node != null; node = node.next )
		{
			size++;
		}
		return size;
	}
}
