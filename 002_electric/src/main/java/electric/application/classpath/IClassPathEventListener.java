package electric.application.classpath;

import java.io.File;

/**
 * Told by a ClassPathMonitor of the class files and archives added, removed or modified.
 */
public interface IClassPathEventListener
{
    public void classesAdded( File [] files );

    public void classesRemoved( File [] files );

    /**
     * Modified files keep their class path entries; only this call reports them.
     */
    public void classedModified( File [] files );
}
