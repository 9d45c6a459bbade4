package electric.util.async;

/**
 * The transport a one-way request came in on, handed to the service in its Async argument.
 */
public interface IAsyncTransport
{
}
