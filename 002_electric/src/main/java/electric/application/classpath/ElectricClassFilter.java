package electric.application.classpath;

import electric.util.classloader.IClassFilter;

/**
 * Accepts every class except those of the platform (electric.*), so that an application's own
 * classes are loaded, and reloaded, from its class path while the platform stays shared.
 */
public class ElectricClassFilter implements IClassFilter
{
    public boolean accept( String className )
    {
        // A plain prefix test: electric.Foo is refused, com.electric.Foo is accepted.
        return !className.startsWith( "electric." );
    }
}
