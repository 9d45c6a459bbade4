package electric.glue.config;

import electric.util.Context;

/**
 * Settings of the platform that are known before its configuration is read: whether it runs
 * as a server, and where its applications live.
 */

public final class GLUEConfig
{
	/**
	 * False until runAsServer is called, so a process counts as a client by default.
	 */
	private static boolean server;

	/**
	 * @param runAsServer true if this process serves services
	 */
	public static void runAsServer( boolean runAsServer )
	{
		server = runAsServer;
	}

	/**
	 * @return true if this process serves services
	 */
	public static boolean isServer()
	{
		return server;
	}

	/**
	 * @return the folder of the applications, from the system property electric.apphome
	 * or else the application context, or null if none is set
	 */
	public static String getApplicationHome()
	{
		String home = Context.getSystemProperty( "electric.apphome" );

		// The system property takes precedence; the application context is read only when the
		// property is unset.
		if ( home == null )
			home = Context.application().getStringProperty( "electric.apphome" );

		return home;
	}
}
