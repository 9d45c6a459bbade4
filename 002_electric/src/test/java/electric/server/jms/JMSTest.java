/*
 * Starts an in-memory broker and an application whose HTTP servers are replaced by a JMS SOAP
 * server, then puts SOAP envelopes on its request queue and checks the replies. Setup order
 * matters. The broker must be running and the JNDI system properties set before the application
 * starts and before this class looks up its own connection, because both reach the broker through
 * those properties. The broker, the connection, the application and the process-wide properties
 * are shared by both tests. They are undone in stop, which also checks that stopping the
 * application leaves no listener on the queue.
 */
package electric.server.jms;

import static org.junit.Assert.*;

import electric.application.AppLauncher;
import electric.application.AppMonitor;
import electric.application.Echo;
import electric.application.IEcho;
import electric.application.tools.NewApp;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An application whose config.xml has a jmsSoapServer answers the SOAP requests put on its
 * queue of an embedded broker, found through the JNDI settings, on the requests' reply queues.
 */
public class JMSTest
{
	/**
	 * A class-level rule, so one temporary folder serves as the application home for both tests
	 * and is removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static BrokerService broker;
	private static AppMonitor monitor;
	private static Connection connection;

	@BeforeClass
	public static void startBrokerAndApplication() throws Exception
	{
		broker = new BrokerService();
		// Non-persistent and without JMX, so the broker leaves nothing on disk and registers no
		// management beans.
		broker.setPersistent( false );
		broker.setUseJmx( false );
		// Port 0 lets the system pick a free port; the actual address is read back from the
		// started connector below.
		broker.addConnector( "tcp://127.0.0.1:0" );
		broker.start();
		System.setProperty( Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory" );
		// The publishable connect string carries the chosen port, so lookups through
		// InitialContext reach this broker.
		System.setProperty( Context.PROVIDER_URL, ((TransportConnector) broker.getTransportConnectors().get( 0 )).getPublishableConnectString() );

		// an application made by newapp, whose http servers give way to a jmsSoapServer
		System.setProperty( "electric.apphome", folder.getRoot().getAbsolutePath() );
		// Must follow setting electric.apphome, since the application folder is created under that
		// home.
		NewApp.install( "jmsapp", false );
		File configFile = new File( folder.getRoot(), "jmsapp/WEB-INF/config.xml" );
		Document config = new Document( configFile );
		// With the HTTP server elements removed, the JMS server added below is the way requests
		// reach the services.
		config.getRoot().removeElement( "httpSoapServer" );
		config.getRoot().removeElement( "webServer" );
		Element server = config.getRoot().addElement( "jmsSoapServer" );
		// The same queue name that call sends to and that stop checks for consumers.
		server.setText( "url", "jms:j1.requests" );
		// Services under /j1 are found through this path; the fault for an unknown target reads
		// /j1/missing.
		server.setText( "registryPath", "/j1" );
		config.write( configFile );
		// Deploys the echo service at /j1/echo, built with the argument jms; the first test
		// expects jms:x back for the sent x.
		write( new File( folder.getRoot(), "jmsapp/WEB-INF/services/j1/echo.xml" ), "<service><constructor><class>" + Echo.class.getName()
			+ "</class><args><arg>jms</arg></args></constructor><interface>" + IEcho.class.getName() + "</interface></service>" );
		// Started only after config.xml and the service file are written, so the application reads
		// the edited setup.
		monitor = AppLauncher.startApplication( "jmsapp" );

		// Looks up the factory by the name the ActiveMQ JNDI context provides. start is needed
		// before the consumers in call can receive anything.
		connection = ((ConnectionFactory) new InitialContext().lookup( "ConnectionFactory" )).createConnection();
		connection.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Each step is guarded, because a failure part way through setup can leave these fields
		// null.
		if ( connection != null )
			connection.close();

		if ( monitor != null )
		{
			// the server stops with the application
			monitor.stopApp();
			// Checked after stopApp: a JMS server still listening would still hold a consumer on
			// the request queue.
			assertEquals( 0, broker.getDestination( new ActiveMQQueue( "j1.requests" ) ).getConsumers().size() );
		}

		broker.stop();
		// Cleared so later test classes in the same JVM do not pick up this broker or this
		// application home.
		System.clearProperty( Context.INITIAL_CONTEXT_FACTORY );
		System.clearProperty( Context.PROVIDER_URL );
		System.clearProperty( "electric.apphome" );
	}

	@Test
	public void requestOnTheQueueIsAnsweredOnTheReplyQueue() throws Exception
	{
		String response = call( "echo" );

		// The message argument prints the whole reply when the result is not found.
		assertTrue( response, response.indexOf( ">jms:x</Result>" ) != -1 );
		assertEquals( -1, response.indexOf( "Fault" ) );
	}

	@Test
	public void requestForAnUnknownServiceGetsAFault() throws Exception
	{
		String response = call( "missing" );

		// The target name set on the message is looked up under the registry path /j1, as the
		// address in the fault shows.
		assertTrue( response, response.indexOf( "<faultstring>no service found with address /j1/missing</faultstring>" ) != -1 );
	}

	// sends an echo request for the service and returns the text of the reply
	private static String call( String service ) throws Exception
	{
		// A fresh non-transacted session per call, closed in finally, so the two tests share no
		// producers, consumers or temporary queues.
		Session session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
		try
		{
			// The temporary queue belongs to this connection, so whatever arrives on it answers
			// this call's request.
			Queue replies = session.createTemporaryQueue();
			TextMessage request = session.createTextMessage( "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
				+ " soap:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><soap:Body>"
				+ "<n:echo xmlns:n='http://tempuri.org/electric.application.Echo'><arg0 xsi:type='xsd:string'>x</arg0></n:echo>"
				+ "</soap:Body></soap:Envelope>" );
			// The service is chosen by this property, not by the envelope: the same envelope gets
			// a fault when the property names no service.
			request.setStringProperty( "SOAPJMS_targetService", service );
			request.setJMSReplyTo( replies );
			session.createProducer( session.createQueue( "j1.requests" ) ).send( request );

			// Waits at most 15 seconds; null here means no reply arrived in time.
			Message reply = session.createConsumer( replies ).receive( 15000 );
			assertNotNull( "no reply", reply );
			// The reply must carry the request's message ID as its correlation ID.
			assertEquals( request.getJMSMessageID(), reply.getJMSCorrelationID() );
			return ((TextMessage) reply).getText();
		}
		finally
		{
			session.close();
		}
	}

	private static void write( File file, String text ) throws Exception
	{
		// Creates services/j1 and any other missing parent folders so the file can be opened.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream( file );
		out.write( text.getBytes( "UTF-8" ) );
		out.close();
	}
}
