package com.pridavik.lst.client;

/**
 * <code>WBIBilling</code> is WBS Billing API
 *
 */

public interface WBIBilling
{
	/**
	 * sends Event to billing system to be charged
	 * @param clientId
	 * @param clientPwd
	 * @param request
	 * @return WBP10BillingResponse
	 * @see com.pridavik.lst.client.WBP10BillingRequest
	 * @see com.pridavik.lst.client.WBP10BillingResponse
	 */
 	public abstract WBP10BillingResponse sendEvent(String clientId, String clientPwd, WBP10BillingRequest request);
}
