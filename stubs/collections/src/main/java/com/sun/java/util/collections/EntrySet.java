/*
 * Stand-in for the JDK 1.1 collections library com.sun.java.util.collections, which no
 * registry serves: only the members that electric.xml.io.collections.sun calls, each handing
 * on to its java.util twin.
 */
package com.sun.java.util.collections;

/**
 * The entries of a java.util map, each seen as a Map.Entry of this package.
 */
final class EntrySet implements Set
{
	private java.util.Map map;

	EntrySet( java.util.Map map )
	{
		this.map = map;
	}

	public Iterator iterator()
	{
		final java.util.Iterator entries = map.entrySet().iterator();

		return new Iterator()
		{
			public Object next()
			{
				final java.util.Map.Entry entry = (java.util.Map.Entry)entries.next();

				return new Map.Entry()
				{
					public Object getKey()
					{
						return entry.getKey();
					}

					public Object getValue()
					{
						return entry.getValue();
					}
				};
			}
		};
	}
}
