package electric.util;

/**
 * An object with a qualified name: a namespace URI and a local name.
 */

public interface IQNamed
{
	String getName();

	/**
	 * Returns the namespace URI that qualifies the local name from getName.
	 */
	String getNamespace();
}
