package electric.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts an array in place. The sort is stable, as a bubble sort is: equal
 * elements keep their order.
 */

public final class BubbleSort
{
	public static void sort( Object[] array, final IComparator comparator )
	{
		// Arrays.sort on objects is a stable merge sort, which keeps the promise that equal
		// elements keep their order.
		Arrays.sort( array, new Comparator()
		{
			public int compare( Object object1, Object object2 )
			{
				return comparator.compare( object1, object2 );
			}
		} );
	}
}
