package electric.util.reflect;

/**
 * An operation of a binding that a Java method call can be matched to, by name, argument
 * classes and whether it is one-way.
 */
public interface IOperation
{
	/**
	 * The name of the method this operation calls.
	 */
	String getMethodName();

	/**
	 * True for a one-way operation, which sends no reply.
	 */
	boolean isAsync();

	/**
	 * The classes of all the parameters, in order.
	 */
	Class[] getArgClasses() throws ClassNotFoundException;

	/**
	 * The classes of the parameters that carry a value in, in order.
	 */
	Class[] getInArgClasses() throws ClassNotFoundException;
}
