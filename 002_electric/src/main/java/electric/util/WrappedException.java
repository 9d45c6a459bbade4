package electric.util;

/**
 * An unchecked exception that carries a checked one out of a method that
 * cannot declare it. The wrapped exception is the cause.
 */

public class WrappedException extends RuntimeException
{
	public WrappedException( Exception exception )
	{
		// The message is the wrapped exception's toString, so its class name shows as well.
		super( exception.toString(), exception );
	}
}
