/*
 * Stand-in for the operator's messaging service (WMIMessaging), whose server is outside this
 * code: sends a message by putting it in each recipient's inbox at the Operator.
 */
package stubs.operator;

import com.pridavik.lst.client.Constants;
import com.pridavik.lst.client.SubscriberId;
import com.pridavik.lst.client.WMIMessaging;
import com.pridavik.lst.client.WMP10Constants;
import com.pridavik.lst.client.WMP10MessagingRequest;
import com.pridavik.lst.client.WMP10MessagingResponse;
import com.pridavik.lst.client.WMP10SmsRequest;
import com.pridavik.lst.client.WMP10SubscriberStatus;
import com.pridavik.lst.client.WMP10WapRequest;

/**
 * Sends SMS and WAP messages, with a status for each recipient. The response is OK when every
 * recipient got the message, SUBSCRIBER_ERRORS when some did and FAILED_TO_SEND_MESSAGE when
 * none did.
 */

public class Messaging implements WMIMessaging
{
	private Operator operator;

	public Messaging( Operator operator )
	{
		this.operator = operator;
	}

	/**
	 * An SMS with a delimiter is sent in parts, split at each delimiter.
	 */
	public WMP10MessagingResponse sendSmsMessage( String clientId, String clientPwd, WMP10SmsRequest request )
	{
		return send( clientId, clientPwd, request, (request == null) ? null : request.getDelimiter() );
	}

	public WMP10MessagingResponse sendWapMessage( String clientId, String clientPwd, WMP10WapRequest request )
	{
		return send( clientId, clientPwd, request, null );
	}

	private WMP10MessagingResponse send( String clientId, String clientPwd, WMP10MessagingRequest request, String delimiter )
	{
		int code = operator.checkClient( clientId, clientPwd );

		if ( code != Constants.OK )
			return new WMP10MessagingResponse( code );

		SubscriberId[] recipients = (request == null) ? null : request.getRecipients();

		if ( recipients == null || recipients.length == 0 || request.getBody() == null )
			return new WMP10MessagingResponse( Constants.INVALID_ARGUMENT );

		WMP10SubscriberStatus[] statuses = new WMP10SubscriberStatus[ recipients.length ];
		int sent = 0;

		for ( int i = 0; i < recipients.length; i++ )
		{
			statuses[ i ] = new WMP10SubscriberStatus();
			statuses[ i ].setResponseCode( operator.send( recipients[ i ], request.getBody(), delimiter ) );
			statuses[ i ].setSubscriberId( recipients[ i ] );

			if ( statuses[ i ].isOk() )
				sent++;
		}

		if ( sent == recipients.length )
			code = Constants.OK;
		else if ( sent > 0 )
			code = WMP10Constants.SUBSCRIBER_ERRORS;
		else
			code = WMP10Constants.FAILED_TO_SEND_MESSAGE;

		WMP10MessagingResponse response = new WMP10MessagingResponse( code );
		response.setSubscriberStatus( statuses );
		return response;
	}
}
