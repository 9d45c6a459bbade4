package electric.util;

/**
 * An object that has its own Context.
 */

public interface IContextHolder
{
	Context getContext();

	/**
	 * Replaces the context the object holds with the given one.
	 */
	void setContext( Context context );
}
