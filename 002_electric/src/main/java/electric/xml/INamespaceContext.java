package electric.xml;

/**
 * An INamespaceContext maps namespace prefixes to namespaces, for instance those used in an xpath.
 *
 */
public interface INamespaceContext
{
	/**
	 * returns the namespace for the prefix, or null if there is none
	 */
	String getNamespace( String prefix );

	/**
	 * sets the namespace for the prefix
	 */
	void setNamespace( String prefix, String namespace );
}
