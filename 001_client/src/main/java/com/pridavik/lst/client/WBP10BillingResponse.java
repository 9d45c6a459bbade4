package com.pridavik.lst.client;

/**
 * <code>WBP10BillingResponse </code> is WBS Billing response
 * Version 1.0
 *
 */
public class WBP10BillingResponse extends Response
{
	/**
	 *	constructor
	 */
	public WBP10BillingResponse()
	{
		// Starts with code UNDEFINED (-1) and detail "Undefined" is not set; detail is "".
		super();
	}
	/**
	 * constructor with parameters
	 * @param responseCode
	 */
	public WBP10BillingResponse(int responseCode)
	{
		super(responseCode);
	}
	/**
	 * constructor with parameters
	 * @param responseCode
	 * @param details
	 */
	public WBP10BillingResponse(int responseCode, String details)
	{
		super(responseCode, details);
	}
}
