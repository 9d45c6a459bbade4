/*
 * Stand-in for the JDK 1.1 collections library com.sun.java.util.collections, which no
 * registry serves: only the members that electric.xml.io.collections.sun calls, each handing
 * on to its java.util twin.
 */
package com.sun.java.util.collections;

public class HashMap
{
	private java.util.HashMap map = new java.util.HashMap();

	public int size()
	{
		return map.size();
	}

	public Object put( Object key, Object value )
	{
		return map.put( key, value );
	}

	public Set entrySet()
	{
		return new EntrySet( map );
	}
}
