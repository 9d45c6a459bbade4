/*
 * Stand-in for the operator's validation service (WVIValidation), whose server is outside this
 * code: authenticates the Operator's clients, verifies subscribers by a PIN sent to their
 * inbox, and keeps in memory which subscribers each client has verified.
 */
package stubs.operator;

import com.pridavik.lst.client.Constants;
import com.pridavik.lst.client.SubscriberId;
import com.pridavik.lst.client.WVIValidation;
import com.pridavik.lst.client.WVP10AuthenticationResponse;
import com.pridavik.lst.client.WVP10CompletionRequest;
import com.pridavik.lst.client.WVP10CompletionResponse;
import com.pridavik.lst.client.WVP10Constants;
import com.pridavik.lst.client.WVP10InitRequest;
import com.pridavik.lst.client.WVP10InitResponse;
import com.pridavik.lst.client.WVP10RemoveSubscriberResponse;
import com.pridavik.lst.client.WVP10ValidationResponse;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

/**
 * Validates subscribers. initiateVerifySubscriber sends the subscriber a PIN under a new
 * verification alias; completeVerifySubscriber with that alias and PIN gives the client the
 * subscriber, which validateSubscription then finds and removeSubscriberFromClient removes.
 */

public class Validation implements WVIValidation
{
	private Operator operator;
	private Random random = new SecureRandom();
	private Hashtable verifications = new Hashtable(); // alias -> Verification
	private Hashtable permissions = new Hashtable(); // client id -> Vector of SubscriberIds

	public Validation( Operator operator )
	{
		this.operator = operator;
	}

	public WVP10AuthenticationResponse authenticateClient( String user, String password )
	{
		return new WVP10AuthenticationResponse( operator.checkClient( user, password ) );
	}

	/**
	 * Sends the message with the PIN in place of the code signature (%CODE% if none is given),
	 * split at the message delimiter if there is one.
	 */
	public WVP10InitResponse initiateVerifySubscriber( String user, String password, WVP10InitRequest initReq )
	{
		int code = operator.checkClient( user, password );

		if ( code != Constants.OK )
			return new WVP10InitResponse( code );

		String signature = (initReq == null || initReq.getCodeSignature() == null) ? WVP10Constants.DEFAULT_CODE_SIGNATURE : initReq.getCodeSignature();

		if ( initReq == null || initReq.getMessage() == null || initReq.getMessage().indexOf( signature ) == -1 )
			return new WVP10InitResponse( Constants.INVALID_ARGUMENT );

		String pin = String.valueOf( 1000 + random.nextInt( 9000 ) );
		code = operator.send( initReq.getSubscriber(), initReq.getMessage().replace( signature, pin ), initReq.getMessageDelimiter() );

		if ( code == Constants.SUBSCRIBER_NOT_FOUND && initReq.getValidateSubscription() )
			code = WVP10Constants.SUBSCRIBERSTATUS_NOTSUBSCRIBER;

		if ( code != Constants.OK )
			return new WVP10InitResponse( code );

		String alias = UUID.randomUUID().toString();
		verifications.put( alias, new Verification( user, initReq.getSubscriber(), pin ) );
		return new WVP10InitResponse( Constants.OK, alias );
	}

	/**
	 * A wrong PIN leaves the verification open for another try.
	 */
	public WVP10CompletionResponse completeVerifySubscriber( String user, String password, WVP10CompletionRequest compReq )
	{
		int code = operator.checkClient( user, password );

		if ( code != Constants.OK )
			return new WVP10CompletionResponse( code );

		String alias = (compReq == null) ? null : compReq.getVerificationAlias();
		Verification verification = (alias == null) ? null : (Verification) verifications.get( alias );

		if ( verification == null || !verification.client.equals( user ) )
			return new WVP10CompletionResponse( WVP10Constants.INCORRECT_VERIFICATIONALIAS );

		if ( !verification.pin.equals( compReq.getCode() ) )
			return new WVP10CompletionResponse( WVP10Constants.WRONG_PIN );

		verifications.remove( alias );
		Vector subscribers = getSubscribers( user );

		if ( !subscribers.contains( verification.subscriber ) )
			subscribers.addElement( verification.subscriber );

		return new WVP10CompletionResponse( Constants.OK, verification.subscriber );
	}

	public WVP10RemoveSubscriberResponse removeSubscriberFromClient( String user, String password, SubscriberId subscriber )
	{
		int code = operator.checkClient( user, password );

		if ( code == Constants.OK && !getSubscribers( user ).removeElement( subscriber ) )
			code = WVP10Constants.PERMISSION_DOES_NOT_EXIST;

		return new WVP10RemoveSubscriberResponse( code );
	}

	/**
	 * OK with the operator's name when the subscriber is the operator's and was verified by
	 * the client.
	 */
	public WVP10ValidationResponse validateSubscription( String user, String password, SubscriberId subscriber )
	{
		int code = operator.checkClient( user, password );

		if ( code == Constants.OK )
			code = operator.checkSubscriber( subscriber );

		if ( code == Constants.SUBSCRIBER_NOT_FOUND )
			code = WVP10Constants.SUBSCRIBERSTATUS_NOTSUBSCRIBER;
		else if ( code == Constants.OK && !getSubscribers( user ).contains( subscriber ) )
			code = WVP10Constants.PERMISSION_DOES_NOT_EXIST;

		WVP10ValidationResponse response = new WVP10ValidationResponse( code );

		if ( code == Constants.OK )
			response.setOperatorName( operator.getName() );

		return response;
	}

	/**
	 * @return the subscribers the client has verified
	 */
	private synchronized Vector getSubscribers( String client )
	{
		Vector subscribers = (Vector) permissions.get( client );

		if ( subscribers == null )
			permissions.put( client, subscribers = new Vector() );

		return subscribers;
	}

	/**
	 * a verification under way
	 */
	private static class Verification
	{
		String client;
		SubscriberId subscriber;
		String pin;

		Verification( String client, SubscriberId subscriber, String pin )
		{
			this.client = client;
			this.subscriber = subscriber;
			this.pin = pin;
		}
	}
}
