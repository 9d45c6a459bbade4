package com.pridavik.lst.client;

/**
 * <code>WMP10Constants</code> holds response codes for WMS Messaging service
 * Version 1.0
 *
 */

public interface WMP10Constants extends Constants
{
	//Messaging
	public static final int FAILED_TO_SEND_MESSAGE = 4001;
	/**
	 * Messaging codes use the 4000 range to stay apart from shared Constants.
	 */
	public static final int SUBSCRIBER_ERRORS = 4002;
	public static final int MESSAGING_NOT_ALLOWED = 4003;
	public static final int MESSAGING_DISABLED = 4004;
}
