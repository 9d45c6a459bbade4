package electric.util;

/**
 * Told of each value added to or removed from a Context it listens to.
 */

public interface IContextListener
{
	/**
	 * Called once for each value added, with the context that changed.
	 */
	void addProperty( String name, Object value, Context context );

	void removeProperty( String name, Object value, Context context );
}
