package electric.net.socket.ssl;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Supplies the JSSE socket factories that SSLSocketFactory uses.
 * @see electric.net.socket.ssl.SSLSocketFactory#setSSLProvider
 */

public interface ISSLProvider
{
	/**
	 * Sets up the provider's keys and trust; called before the factories are asked for.
	 * @exception Exception if the provider cannot be set up.
	 */
	void initialize() throws Exception;

	/**
	 * Named in full because this package's own SSLSocketFactory hides the JSSE class.
	 */
	javax.net.ssl.SSLSocketFactory getSSLSocketFactory();

	SSLServerSocketFactory getSSLServerSocketFactory();
}
