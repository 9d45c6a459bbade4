/*
 * Stand-in for the JDK 1.1 collections library com.sun.java.util.collections, which no
 * registry serves: only the members that electric.xml.io.collections.sun calls, each handing
 * on to its java.util twin.
 */
package com.sun.java.util.collections;

import java.util.Enumeration;

public class Hashtable
{
	private java.util.Hashtable table = new java.util.Hashtable();

	public int size()
	{
		return table.size();
	}

	public Object put( Object key, Object value )
	{
		return table.put( key, value );
	}

	public Enumeration keys()
	{
		return table.keys();
	}

	public Enumeration elements()
	{
		return table.elements();
	}
}
