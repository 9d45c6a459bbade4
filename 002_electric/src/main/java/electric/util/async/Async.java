package electric.util.async;

/**
 * The last argument of a one-way (asynchronous) operation. A method whose last parameter is an
 * Async returns nothing to its caller; the Async carries the transport the request came in on.
 */
public final class Async
{
	private IAsyncTransport transport;

	public Async( IAsyncTransport transport )
	{
		this.transport = transport;
	}

	/**
	 * True if the last of the parameter types is Async.
	 */
	public static boolean isAsyncSignature( Class[] parameterTypes )
	{
		// Compared by identity; Async is final, so no subclass can match. An empty parameter list
		// is never asynchronous.
		return parameterTypes.length > 0 && parameterTypes[ parameterTypes.length - 1 ] == Async.class;
	}
}
