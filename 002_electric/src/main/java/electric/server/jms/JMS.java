package electric.server.jms;

import electric.glue.config.GLUEConfig;
import electric.registry.Registry;
import electric.server.IServer;
import electric.server.Servers;
import electric.soap.SOAPException;
import electric.soap.SOAPHandler;
import electric.soap.SOAPMessage;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.product.Product;

import java.net.MalformedURLException;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class makes your web services available over JMS. Each server listens on the queue
 * named by a url of the form jms:queue, hands each SOAP request that arrives there to the
 * service that the request's SOAPJMS_targetService property names under the server's registry
 * path, and sends the SOAP response to the request's reply-to destination. The connection
 * factory is looked up with JNDI under the name "ConnectionFactory", so the broker is chosen
 * by the JNDI settings (the java.naming.factory.initial and java.naming.provider.url system
 * properties, or a jndi.properties file).
 */

public final class JMS
{
	/**
	 * the JNDI name of the connection factory
	 */
	private static final String CONNECTION_FACTORY = "ConnectionFactory";

	/**
	 * the string property of a request that names its service, relative to the registry path
	 */
	private static final String TARGET_SERVICE = "SOAPJMS_targetService";

	private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	// the running servers
	private static final Vector servers = new Vector();

	/**
	 * Starts a server that answers the SOAP requests put on the queue named by the url with
	 * the services published under the registry path.
	 *
	 * @param url the queue, such as "jms:soap.requests"
	 * @param registryPath the registry path of the services, "/" if null
	 */
	public static void startup( String url, String registryPath )
		throws MalformedURLException, NamingException, JMSException
	{
		GLUEConfig.runAsServer( true );
		Product.startup();

		InitialContext naming = new InitialContext();
		ConnectionFactory factory = (ConnectionFactory) naming.lookup( CONNECTION_FACTORY );
		// The context is only needed for the lookup. The factory stays usable after the close.
		naming.close();

		Server server = new Server( new XURL( url ), registryPath, factory );

		// registered before the first request: a service builds its WSDL from the urls of the
		// registered servers, and cannot build it while there are none
		Servers.addServer( server.path.toString(), server );
		servers.addElement( server );
		// Started last, so no request is delivered before the server is registered.
		server.connection.start();
	}

	/**
	 * Shuts down all the servers started by startup().
	 */
	public static void shutdown()
		throws JMSException
	{
		while ( !servers.isEmpty() )
		{
			Server server = (Server) servers.firstElement();
			// Removed before closing. If a close throws, that server is already gone and the rest
			// stay listed for another shutdown.
			servers.removeElementAt( 0 );
			Servers.removeServer( server.path.toString() );
			server.connection.close();
		}
	}

	/**
	 * The server of one queue; its session delivers the requests one at a time.
	 */
	private static final class Server extends SOAPHandler implements IServer, MessageListener
	{
		final XURL path;
		final String root;
		final Connection connection;
		final Session session;
		final MessageProducer producer;

		Server( XURL path, String registryPath, ConnectionFactory factory )
			throws JMSException
		{
			this.path = path;

			// the root ends with "/", as the root of an http server does
			if ( registryPath == null )
				root = "/";
			else if ( registryPath.endsWith( "/" ) )
				root = registryPath;
			else
				root = registryPath + "/";

			connection = factory.createConnection();
			// Not transacted, with automatic acknowledgement. Since onMessage catches every
			// exception and returns, each request is acknowledged even when it failed.
			session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
			// The producer has no fixed destination, so each reply is sent to the request's own
			// reply-to.
			producer = session.createProducer( null );
			// The file part of the url names the queue, and this server is its listener.
			session.createConsumer( session.createQueue( path.getFile() ) ).setMessageListener( this );
		}

		public void onMessage( Message message )
		{
			try
			{
				SOAPMessage response = service( message );
				Destination replyTo = message.getJMSReplyTo();

				// a request without a reply-to destination is one-way
				if ( response == null || replyTo == null )
					return;

				// The response bytes are decoded as UTF-8 so they can be sent as a text message.
				TextMessage reply = session.createTextMessage( new String( response.getBytes(), "UTF-8" ) );
				String correlationID = message.getJMSCorrelationID();
				// The caller matches the reply by the request's correlation id, or by its message
				// id when it has none.
				reply.setJMSCorrelationID( (correlationID == null) ? message.getJMSMessageID() : correlationID );
				producer.send( replyTo, reply );
			}
			catch ( Exception exception )
			{
				// Failures are logged and swallowed so the session keeps delivering later
				// requests.
				if ( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, exception );
			}
		}

		/**
		 * returns the response of the service that the request names, or a fault if the
		 * request cannot be read
		 */
		private SOAPMessage service( Message message )
		{
			String servicePath;
			Object service;
			SOAPMessage request = new SOAPMessage();

			try
			{
				// A message that is not a TextMessage, or whose service cannot be looked up, gets
				// a Client fault back instead of being dropped.
				servicePath = Strings.splice( root, message.getStringProperty( TARGET_SERVICE ) );
				service = Registry.get( servicePath );
				request.setBytes( ((TextMessage) message).getText().getBytes( "UTF-8" ) );
			}
			catch ( Throwable throwable )
			{
				SOAPMessage fault = new SOAPMessage();
				fault.setException( new SOAPException( throwable.toString(), "Client" ) );
				return fault;
			}

			return invoke( request, service, servicePath, null );
		}

		public String getType()
		{
			return "jms";
		}

		public String getRoot()
		{
			return root;
		}

		public XURL getPath()
		{
			return path;
		}

		/**
		 * returns the part of the path after this server's own, or null if there is none
		 */
		public String getPath( String path )
		{
			// For example, with file "soap.requests", the path "soap.requests/math" gives "/math".
			// A path no longer than the server's own gives null.
			if ( path.length() > this.path.getFile().length() )
				return path.substring( this.path.getFile().length() );

			return null;
		}
	}
}
