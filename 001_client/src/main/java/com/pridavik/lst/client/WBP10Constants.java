package com.pridavik.lst.client;

/**
 * <code>WBP10Constants</code> holds response codes for WBS Billing service
 * Version 1.0
 *
 */

public interface WBP10Constants extends Constants
{
	//Billing
	public static final int BILLING_NOT_ALLOWED = 3001;
	/**
	 * Billing codes sit in the 3000 range so they do not collide with shared Constants.
	 */
	public static final int BILLING_DISABLED = 3002;
}
