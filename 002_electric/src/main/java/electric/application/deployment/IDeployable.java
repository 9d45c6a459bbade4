package electric.application.deployment;

/**
 * A unit that a DeployableManager starts, stops and restarts with a new class loader.
 * start and stop never throw; their errors are logged and show in the state.
 */
public interface IDeployable
{
/**
 * the class loaders of a unit that loaded nothing
 */
public static final ClassLoader NO_CLASSLOADERS[] = new ClassLoader[ 0 ];

/**
 * sets the class loader used by the next start
 */
public void setClassLoader( ClassLoader loader );

/**
 * Must not throw; a failure shows as state 3.
 */
public void start();

/**
 * Must not throw; afterwards the state is 4.
 */
public void stop();

/**
 * @return 2 running, 3 failed to start, 4 stopped
 */
public int getState();

/**
 * @return the class loaders the unit used when it last started, or null if it never did
 */
public ClassLoader[] getClassLoaders();
}
