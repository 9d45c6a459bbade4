package electric.xml;

/**
 * An INodeSelector chooses the nodes that are written out.
 *
 */
public interface INodeSelector
{
	/**
	 * returns true if the node is to be written
	 */
	boolean isSelected( Node node );
}
