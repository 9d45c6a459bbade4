/*
 * Stand-in for the JDK 1.1 collections library com.sun.java.util.collections, which no
 * registry serves: only the members that electric.xml.io.collections.sun calls, each handing
 * on to its java.util twin.
 */
package com.sun.java.util.collections;

public interface Map
{
	public interface Entry
	{
		public Object getKey();

		public Object getValue();
	}
}
