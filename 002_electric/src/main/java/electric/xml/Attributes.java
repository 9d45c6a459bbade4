package electric.xml;

/**
 * Attributes enumerates a list of attributes, such as those of an Element or
 * the ones selected by an xpath.
 *
 */
public class Attributes extends Nodes
{
	/**
	 * creates an enumeration over the given list of attributes
	 */
	public Attributes( NodeList list )
	{
		super( list );
	}

	/**
	 * returns the next attribute, or null if there are no more
	 */
	public Attribute next()
	{
		// The cast fails with ClassCastException if the list holds another kind of node.
		return (Attribute)nextNode();
	}

	/**
	 * returns the first attribute of the list, or null if it is empty
	 */
	public Attribute first()
	{
		return (Attribute)getFirstNode();
	}
}
