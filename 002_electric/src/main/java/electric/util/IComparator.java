package electric.util;

/**
 * Orders two objects for a sort.
 */

public interface IComparator
{
	/**
	 * Returns a negative number, zero or a positive number as object1 comes
	 * before, together with or after object2.
	 */
	int compare( Object object1, Object object2 );
}
