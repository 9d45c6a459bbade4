package electric.util.reflect;

import java.lang.invoke.MethodType;

/**
 * Maps primitive classes to their wrapper classes and back, for example int to Integer.
 */
public final class Wrappers
{
	/**
	 * Returns the wrapper class of a primitive class, or the class itself when it is not primitive.
	 */
	public static Class getWrapperClass( Class primitiveClass )
	{
		// void maps to Void; the return slot of a MethodType serves as a ready-made primitive and
		// wrapper table.
		return MethodType.methodType( primitiveClass ).wrap().returnType();
	}

	/**
	 * Returns the primitive class of a wrapper class, or the class itself when it is no wrapper.
	 */
	public static Class getPrimitiveClass( Class wrapperClass )
	{
		return MethodType.methodType( wrapperClass ).unwrap().returnType();
	}
}
