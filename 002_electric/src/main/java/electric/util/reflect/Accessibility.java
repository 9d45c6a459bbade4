package electric.util.reflect;

/**
 * Tells whether reflection may override access checks, so that private fields can be read and
 * written directly.
 */
public final class Accessibility
{
	private static Boolean canSetAccessible;
	private static int probe;

	/**
	 * True unless a security manager forbids suppressing access checks. The answer is found once,
	 * by trying it on a private field of this class.
	 */
	public static synchronized boolean canSetAccessible()
	{
		if ( canSetAccessible == null )
		{
			try
			{
				// The answer is kept for the life of the class; any exception while probing, such
				// as a security refusal, counts as false.
				canSetAccessible = Boolean.valueOf( Accessibility.class.getDeclaredField( "probe" ).trySetAccessible() );
			}
			catch ( Exception exception )
			{
				canSetAccessible = Boolean.FALSE;
			}
		}

		return canSetAccessible.booleanValue();
	}
}
