/*
 * Puts strings in ascending order by comparing them with String.compareTo, char by char.
 */
package electric.wsdl.util;

import electric.util.IComparator;

/**
 * Orders strings in ascending order.
 */
public final class AscendingString implements IComparator
{
	public int compare( Object object1, Object object2 )
	{
		// Both casts throw ClassCastException for non-String arguments.
		return ((String)object1).compareTo( (String)object2 );
	}
}
