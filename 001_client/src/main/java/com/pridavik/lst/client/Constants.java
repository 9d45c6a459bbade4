package com.pridavik.lst.client;

/**
 * <code>Constants</code> holds common response codes for all services
 *
 */
public interface Constants {
	/**
	 * Marks a code that was never set; Response and MLP300LocationResponse start from this value
	 * until a real code is assigned.
	 */
	public static final int UNDEFINED = -1;
	//------------------------------
	//Common error-codes in service request
	public static final  int OK = 0;
	/**
	 * Only OK counts as success in Response.isOk; every other code, including UNDEFINED, is a
	 * failure.
	 */
	public static final  int SYSTEM_FAILURE = 10;

	//authorisation
	public static final  int CLIENT_AUTHENTICATION_FAILED = 100;
	public static final  int INCORRECT_PASSWORD = 101;
	public static final  int INVALID_ARGUMENT = 102;

	//There are errors for client and subscriber
	public static final  int CLIENT_NOT_FOUND = 300;
	public static final  int CLIENT_NOT_ENABLED = 301;
	public static final  int SUBSCRIBER_NOT_FOUND= 310;
	public static final  int INVALID_SUBSCRIBER_ID = 311;
	public static final  int UNSUPPORTED_SUBSCRIBER_TYPE = 312;
	public static final  int MASTER_PRIVACY_DENY_ALL = 313;
	public static final  int OPERATOR_SERVICE_NOT_ENABLED = 314;
	public static final  int SUBSCRIBER_SERVICE_NOT_ENABLED = 315;
	public static final  int SUBSCRIBER_TYPE_NOT_ALLOWED = 316;

}
