package electric.xml.sax;

/**
 * A SAXScope holds the namespace declarations made on one element while it is parsed,
 * and finds a prefix's namespace through the scopes of the enclosing elements.
 */

public final class SAXScope
{
	private static final String XML_PREFIX = "xml";
	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	/**
	 * the { prefix, namespace } pairs declared on this element, or null if there are none;
	 * the default namespace has the prefix ""
	 */
	public String[][] namespaces;

	private SAXScope parent;

	/**
	 * creates a scope inside the given one, which is null for the root element
	 */
	public SAXScope( SAXScope parent )
	{
		this.parent = parent;
	}

	/**
	 * returns the namespace in scope for the prefix ("" for the default), or null if there is none
	 */
	public String getNamespace( String prefix )
	{
		// Innermost scope first, so an inner declaration hides an outer one. Within one scope the
		// earliest declaration wins.
		for ( SAXScope scope = this; scope != null; scope = scope.parent )
			if ( scope.namespaces != null )
				for ( int i = 0; i < scope.namespaces.length; i++ )
					if ( scope.namespaces[ i ][ 0 ].equals( prefix ) )
						return scope.namespaces[ i ][ 1 ];

		// "xml" is bound without a declaration. It is checked after the scopes, so a declaration
		// of "xml" on an element comes first.
		return XML_PREFIX.equals( prefix ) ? XML_NAMESPACE : null;
	}

	/**
	 * declares the namespace for the prefix on this element
	 */
	public void setNamespace( String prefix, String namespace )
	{
		// Declaring a prefix twice on one element appends a second entry. getNamespace keeps
		// returning the first.
		String[] entry = new String[]{ prefix, namespace };

		if ( namespaces == null )
		{
			namespaces = new String[][]{ entry };
		}
		else
		{
			// Grown by one per declaration, so declaration order is kept.
			String[][] larger = new String[ namespaces.length + 1 ][];
			System.arraycopy( namespaces, 0, larger, 0, namespaces.length );
			larger[ namespaces.length ] = entry;
			namespaces = larger;
		}
	}
}
