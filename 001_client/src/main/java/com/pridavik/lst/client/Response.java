/*
 * Base type for service replies (WBP10BillingResponse, WLP10LocationResponse and WLP10Position
 * extend it). It pairs an int code with a text detail. The single-argument constructor and
 * setResponseCode fill the detail through setDefaultDetail, which has a case for each code in
 * Constants. The two-argument constructor takes the caller's text instead. isOk treats only
 * Constants.OK as success.
 */
package com.pridavik.lst.client;

/**
 * <code>Response</code> is base class for service-specific Responses
 *
 */

public class Response
{
	private int responseCode;
	private String responseDetail;

	/**
	 * With no arguments, the code is UNDEFINED and the detail is empty, so toString gives "-1: ".
	 */
	public Response()
	{
		responseCode = Constants.UNDEFINED;
		responseDetail = "";
	}
	public Response(int responseCode)
	{
		this.responseCode = responseCode;
		// Codes with no case below, such as a service-specific code, leave responseDetail null.
		setDefaultDetail(responseCode);
	}

	public Response(int responseCode, String details)
	{
		this.responseCode = responseCode;
		// A null detail becomes "", so Response(102, null) prints "102: " rather than "102: null".
		responseDetail = (details!=null)?details:"";
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
		// This replaces any custom detail whenever the code has a case, so call setResponseDetail
		// after this method to keep your own text.
		setDefaultDetail(responseCode);
	}

	public String getResponseDetail()
	{
		return responseDetail;
	}

	public void setResponseDetail(String responseDetail)
	{
		// Unlike the two-argument constructor, this accepts null, and toString then prints "null".
		this.responseDetail = responseDetail;
	}

	public boolean isOk()
	{
		// UNDEFINED (-1) and every nonzero code count as not OK.
		return responseCode == Constants.OK;
	}

	public String toString()
	{
		// For example, code 101 set through setResponseCode gives "101: Incorrect password".
		return ""+responseCode+": "+responseDetail;
	}

	/**
	 * Service-specific codes have no case here and leave the previous detail unchanged.
	 */
	protected void setDefaultDetail(int code)
	{
		switch(code)
		{
			case Constants.UNDEFINED:
				responseDetail = "Undefined";
				break;
			case Constants.OK:
				responseDetail = "OK";
				break;
			case Constants.SYSTEM_FAILURE:
				responseDetail = "System failure";
				break;
			case Constants.CLIENT_AUTHENTICATION_FAILED:
				responseDetail = "Client authentication failed";
				break;
			case Constants.INCORRECT_PASSWORD:
				responseDetail = "Incorrect password";
				break;
			case Constants.INVALID_ARGUMENT:
				responseDetail = "Invalid argument";
				break;
			case Constants.CLIENT_NOT_FOUND:
				responseDetail = "Client not found";
				break;
			case Constants.CLIENT_NOT_ENABLED:
				responseDetail = "Client not enabled";
				break;
			case Constants.SUBSCRIBER_NOT_FOUND:
				responseDetail = "Subscriber not found";
				break;
			case Constants.INVALID_SUBSCRIBER_ID:
				responseDetail = "Invalid subscriber ID";
				break;
			case Constants.UNSUPPORTED_SUBSCRIBER_TYPE:
				responseDetail = "Subscriber type not supported";
				break;
			case Constants.MASTER_PRIVACY_DENY_ALL:
				responseDetail = "Master privacy on";
				break;
			case Constants.OPERATOR_SERVICE_NOT_ENABLED:
				responseDetail = "Operator service not enabled";
				break;
			case Constants.SUBSCRIBER_SERVICE_NOT_ENABLED:
				responseDetail = "Subscriber service not enabled";
				break;
			case Constants.SUBSCRIBER_TYPE_NOT_ALLOWED:
				responseDetail = "Subscriber type not allowed";
				break;
		}
	}
}
