package electric.application.classpath;

import electric.util.classloader.IClassFilter;

/**
 * Accepts every class, so that all classes found on the application's class path are loaded
 * from it ahead of the parent loader.
 */
public class AllClassesFilter implements IClassFilter
{
    /**
     * No name is refused, including the platform's own electric.* classes.
     */
    public boolean accept( String className )
    {
        return true;
    }
}
