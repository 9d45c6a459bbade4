package electric.xml.xpath;

import electric.xml.INamespaceContext;

import java.util.Hashtable;

/**
 * An INamespaceContext that keeps its prefix to namespace mappings in a Hashtable.
 */

public class HashtableNamespaceContext implements INamespaceContext
{
	private Hashtable prefixToNamespace = new Hashtable();

	/**
	 * returns the namespace for the prefix, or null if there is none
	 */
	public String getNamespace( String prefix )
	{
		return (String) prefixToNamespace.get( prefix );
	}

	/**
	 * sets the namespace for the prefix
	 */
	public void setNamespace( String prefix, String namespace )
	{
		// Hashtable takes no null key or value, so a null prefix or namespace throws
		// NullPointerException. A second call for a prefix replaces its namespace.
		prefixToNamespace.put( prefix, namespace );
	}
}
