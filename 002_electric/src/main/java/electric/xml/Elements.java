package electric.xml;

/**
 * Elements enumerates a list of elements, such as the children of a Parent
 * or the elements selected by an xpath.
 *
 */
public class Elements extends Nodes
{
	/**
	 * creates an enumeration over the given list of elements
	 */
	public Elements( NodeList list )
	{
		super( list );
	}

	/**
	 * returns the next element, or null if there are no more
	 */
	public Element next()
	{
		return (Element)nextNode();
	}

	/**
	 * returns the element last returned by next
	 */
	public Element current()
	{
		// Null until next() has been called once.
		return (Element)current;
	}

	/**
	 * returns the first element of the list, or null if it is empty
	 */
	public Element first()
	{
		return (Element)getFirstNode();
	}

	/**
	 * removes every remaining element of the list from its parent
	 */
	public void remove()
	{
		while ( hasMoreElements() )
		{
			// next() has already stepped past the element, so unlinking it from its parent leaves
			// this enumeration's own chain intact.
			next().remove();
		}
	}
}
