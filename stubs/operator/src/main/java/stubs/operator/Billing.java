/*
 * Stand-in for the operator's billing service (WBIBilling), whose server is outside this
 * code: a billing event of a known subscriber is answered with the Operator's billing code,
 * unpaid (BILLING_NOT_ALLOWED) unless it was set otherwise.
 */
package stubs.operator;

import com.pridavik.lst.client.Constants;
import com.pridavik.lst.client.WBIBilling;
import com.pridavik.lst.client.WBP10BillingRequest;
import com.pridavik.lst.client.WBP10BillingResponse;
import com.pridavik.lst.client.WBP10Constants;

/**
 * Charges billing events.
 */

public class Billing implements WBIBilling
{
	private Operator operator;

	public Billing( Operator operator )
	{
		this.operator = operator;
	}

	public WBP10BillingResponse sendEvent( String clientId, String clientPwd, WBP10BillingRequest request )
	{
		int code = operator.checkClient( clientId, clientPwd );

		if ( code == Constants.OK )
			code = (request == null) ? Constants.INVALID_ARGUMENT : operator.checkSubscriber( request.getSubscriber() );

		if ( code == Constants.OK )
			code = operator.getBillingCode();

		// the library has no text for the billing codes
		if ( code == WBP10Constants.BILLING_NOT_ALLOWED )
			return new WBP10BillingResponse( code, "Billing not allowed" );
		else if ( code == WBP10Constants.BILLING_DISABLED )
			return new WBP10BillingResponse( code, "Billing disabled" );

		return new WBP10BillingResponse( code );
	}
}
