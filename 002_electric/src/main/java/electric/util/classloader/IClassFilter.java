package electric.util.classloader;

/**
 * Chooses the classes a TrackingClassLoader loads itself from its class path, ahead of its
 * parent. The classes it refuses are asked of the parent first, so they stay shared.
 */
public interface IClassFilter
{
	/**
	 * True if the named class should be loaded from the tracking loader's own class path.
	 */
	boolean accept( String className );
}
