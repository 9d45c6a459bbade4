package electric.util.reflect;

/**
 * Thrown when more than one method fits a lookup. It is a NoSuchMethodException, since no single
 * method was found, so callers that handle a missing method also see it.
 */
public class MethodAmbiguityException extends NoSuchMethodException
{
	/**
	 * Callers catching NoSuchMethodException also catch this, so they must catch it first to tell
	 * the two cases apart.
	 */
	public MethodAmbiguityException( String message )
	{
		super( message );
	}
}
