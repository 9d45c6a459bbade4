package electric.xml;

/**
 * A Selection wraps a selected node so it can be put in a result list
 * without breaking the sibling links of the node itself.
 *
 */
public class Selection extends Node
{
	private Node node;

	/**
	 * creates a Selection of the given node
	 */
	public Selection( Node node )
	{
		// Only the reference is kept, so the wrapped node keeps its own parent and sibling links.
		this.node = node;
	}

	/**
	 * returns the selected node
	 */
	public Node getNode()
	{
		return node;
	}
}
