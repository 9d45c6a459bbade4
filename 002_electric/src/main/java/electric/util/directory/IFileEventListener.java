package electric.util.directory;

import java.io.File;

/**
 * Told of the files a MonitoredRoot found added, removed or modified in one cycle.
 */
public interface IFileEventListener
{
	/**
	 * Only called with a non-empty array; a cycle with no changes of a kind skips that call.
	 */
	void filesAdded( File[] files );

	void filesRemoved( File[] files );

	void filesModified( File[] files );
}
