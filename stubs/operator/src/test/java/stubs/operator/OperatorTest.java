package stubs.operator;

import static org.junit.Assert.*;

import com.pridavik.lst.client.*;
import electric.registry.Registry;
import electric.server.http.HTTP;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client library's interfaces bound over HTTP to the operator stand-in.
 */
public class OperatorTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final SubscriberId ANNA = new SubscriberId( "MSISDN", "4670001" );
	private static final SubscriberId BO = new SubscriberId( "MSISDN", "4670002" );
	private static final SubscriberId CARL = new SubscriberId( "MSISDN", "4670003" );
	private static final SubscriberId NOBODY = new SubscriberId( "MSISDN", "4679999" );

	private static String url;
	/**
	 * Shared by every test so they can read inboxes and change the billing code directly, beside
	 * the HTTP calls.
	 */
	private static Operator operator;

	@BeforeClass
	public static void startOperator() throws Exception
	{
		File data = folder.newFile( "operator.txt" );
		FileWriter writer = new FileWriter( data );
		// The subscriber lines give type, id, latitude, longitude and radius, as the location
		// assertions below show (BO: latitude 57.7089, longitude 11.9746, radius 300); the client
		// line gives the user and password every test logs in with.
		writer.write( "operator Pridavik\nclient shop secret\n"
			+ "subscriber MSISDN 4670001 59.3293 18.0686 150\n"
			+ "subscriber MSISDN 4670002 57.7089 11.9746 300\n"
			+ "subscriber MSISDN 4670003 55.6050 13.0038 500\n" );
		writer.close();

		// Port 0 asks the system for a free port, which is then released so the server can bind
		// the same number.
		ServerSocket socket = new ServerSocket( 0 );
		url = "http://localhost:" + socket.getLocalPort() + "/operator";
		socket.close();

		operator = new Operator( data );
		OperatorServer.startup( url, operator );
	}

	@AfterClass
	public static void stopOperator() throws Exception
	{
		// Stops the HTTP server that startup bound to this url, so the port is free once the class
		// ends.
		HTTP.shutdown( url );
	}

	private static Object bind( String service, Class type ) throws Exception
	{
		// Registry.bind reads the WSDL the server publishes for the service and returns a proxy
		// that implements the given interface by calling it over HTTP.
		return Registry.bind( url + "/" + service + ".wsdl", type );
	}

	@Test
	public void locatesSubscribersInBothForms() throws Exception
	{
		WLILocation location = (WLILocation) bind( "location", WLILocation.class );

		// NOBODY is not in the data file, so the request as a whole still answers OK while its
		// third position reports SUBSCRIBER_NOT_FOUND.
		SubscriberId[] ids = { ANNA, BO, NOBODY };
		WLP10LocationResponse wls = location.getLocation( "shop", "secret", new WLP10LocationRequest( ids, 30, 60 ) );
		assertEquals( Constants.OK, wls.getResponseCode() );
		WLP10Position[] positions = wls.getWLP10Position();
		assertEquals( "59.3293", positions[ 0 ].getLatitude() );
		assertEquals( BO, positions[ 1 ].getSubscriberId() );
		assertEquals( "11.9746", positions[ 1 ].getLongitude() );
		assertEquals( Constants.OK, positions[ 1 ].getResponseCode() );
		assertEquals( Constants.SUBSCRIBER_NOT_FOUND, positions[ 2 ].getResponseCode() );

		MLP300LocationRequest request = new MLP300LocationRequest();
		request.setClientId( "shop" );
		request.setClientPwd( "secret" );
		request.setMLP300Msid( new MLP300Msid[]{ new MLP300Msid( "MSISDN", "4670002" ), new MLP300Msid( "MSISDN", "4679999" ) } );
		MLP300LocationResponse mlp = location.getLocation( request );
		assertEquals( MLP300Error.OK, mlp.getResId() );
		// In the MLP form X carries the latitude, 57.7089 from BO's line, and the radius comes
		// back as a string.
		assertEquals( "57.7089", mlp.getMLP300Positions()[ 0 ].getX() );
		assertEquals( "300", mlp.getMLP300Positions()[ 0 ].getRadius() );
		assertEquals( MLP300Error.UNKNOWN_SUBSCRIBER, mlp.getMLP300Positions()[ 1 ].getResId() );
	}

	@Test
	public void billingEventIsAnsweredUnpaid() throws Exception
	{
		WBIBilling billing = (WBIBilling) bind( "billing", WBIBilling.class );
		WBP10BillingRequest event = new WBP10BillingRequest( "ride", ANNA, new Date(), new Date(), "t1" );

		assertEquals( WBP10Constants.BILLING_NOT_ALLOWED, billing.sendEvent( "shop", "secret", event ).getResponseCode() );
		// From here on every billing event answers OK, and this lasts for any test that runs later
		// on the shared operator.
		operator.setBillingCode( Constants.OK );
		assertTrue( billing.sendEvent( "shop", "secret", event ).isOk() );
	}

	@Test
	public void sendsSmsAndWapWithStatusPerRecipient() throws Exception
	{
		WMIMessaging messaging = (WMIMessaging) bind( "messaging", WMIMessaging.class );

		// The ";" delimiter splits the text into two messages; one unknown recipient turns the
		// overall code into SUBSCRIBER_ERRORS, and the per-recipient statuses come back in request
		// order.
		WMP10MessagingResponse sms = messaging.sendSmsMessage( "shop", "secret", new WMP10SmsRequest( "hi;there", new SubscriberId[]{ ANNA, NOBODY }, ";" ) );
		assertEquals( WMP10Constants.SUBSCRIBER_ERRORS, sms.getResponseCode() );
		assertEquals( ANNA, sms.getSubscriberStatus()[ 0 ].getSubscriberId() );
		assertEquals( Constants.OK, sms.getSubscriberStatus()[ 0 ].getResponseCode() );
		assertEquals( Constants.SUBSCRIBER_NOT_FOUND, sms.getSubscriberStatus()[ 1 ].getResponseCode() );

		WMP10MessagingResponse wap = messaging.sendWapMessage( "shop", "secret", new WMP10WapRequest( "http://x/y", "text/vnd.wap.wml", new SubscriberId[]{ ANNA, BO } ) );
		assertEquals( Constants.OK, wap.getResponseCode() );
		assertEquals( 2, wap.getSubscriberStatus().length );

		Vector inbox = operator.getMessages( ANNA );
		// ANNA's inbox holds the two SMS parts and then the WAP URL; no other test sends to ANNA.
		assertEquals( "[hi, there, http://x/y]", inbox.toString() );
	}

	@Test
	public void verifiesRemovesAndValidatesSubscriber() throws Exception
	{
		WVIValidation validation = (WVIValidation) bind( "validation", WVIValidation.class );
		assertTrue( validation.authenticateClient( "shop", "secret" ).isOk() );

		// No code signature is given, so the default %CODE% in the message is replaced with the
		// PIN.
		WVP10InitResponse init = validation.initiateVerifySubscriber( "shop", "secret", new WVP10InitRequest( CARL, "Your code: %CODE%" ) );
		assertTrue( init.isOk() );
		// The PIN is read back from CARL's inbox by cutting off the fixed prefix of the sent text.
		String pin = ((String) operator.getMessages( CARL ).lastElement()).substring( "Your code: ".length() );

		String alias = init.getVerificationAlias();
		// The PIN has four digits, so appending a digit can never match; a wrong PIN keeps the
		// alias open, which lets the next line complete with it.
		assertEquals( WVP10Constants.WRONG_PIN, validation.completeVerifySubscriber( "shop", "secret", new WVP10CompletionRequest( alias, pin + "0" ) ).getResponseCode() );
		WVP10CompletionResponse done = validation.completeVerifySubscriber( "shop", "secret", new WVP10CompletionRequest( alias, pin ) );
		assertTrue( done.isOk() );
		assertEquals( CARL, done.getSubscriber() );

		WVP10ValidationResponse valid = validation.validateSubscription( "shop", "secret", CARL );
		assertTrue( valid.isOk() );
		assertEquals( "Pridavik", valid.getOperatorName() );

		assertTrue( validation.removeSubscriberFromClient( "shop", "secret", CARL ).isOk() );
		// CARL is still a subscriber in the data file, so after removal the answer is
		// PERMISSION_DOES_NOT_EXIST rather than not-a-subscriber.
		assertEquals( WVP10Constants.PERMISSION_DOES_NOT_EXIST, validation.validateSubscription( "shop", "secret", CARL ).getResponseCode() );
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception
	{
		WMIMessaging messaging = (WMIMessaging) bind( "messaging", WMIMessaging.class );
		// The count is taken first because the shared inbox may already hold messages from tests
		// that ran earlier.
		int before = operator.getMessages( BO ).size();

		WMP10MessagingResponse sms = messaging.sendSmsMessage( "shop", "guess", new WMP10SmsRequest( "hi", BO ) );
		assertEquals( Constants.INCORRECT_PASSWORD, sms.getResponseCode() );
		assertNull( sms.getSubscriberStatus() );
		assertEquals( before, operator.getMessages( BO ).size() );
	}
}
