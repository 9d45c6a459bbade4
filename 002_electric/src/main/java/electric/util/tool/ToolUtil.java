package electric.util.tool;

/**
 * Helpers for the command line tools.
 */
public final class ToolUtil
{
	/**
	 * Sets a system property from a "-Dname=value" argument. "-Dname" alone sets it to "".
	 */
	public static void setProperty( String arg )
	{
		String setting = arg.startsWith( "-D" ) ? arg.substring( 2 ) : arg;
		// Only the first "=" splits, so "-Da=b=c" sets a to "b=c".
		int equals = setting.indexOf( '=' );
		if ( equals < 0 )
			System.setProperty( setting, "" );
		else
			System.setProperty( setting.substring( 0, equals ), setting.substring( equals + 1 ) );
	}
}
