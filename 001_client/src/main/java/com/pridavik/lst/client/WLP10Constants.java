/*
 * Result codes for the location service. The interface extends Constants, so the common codes are
 * reachable through it too. Its 6000-range values do not clash with Constants, billing or
 * messaging codes. Response.setDefaultDetail has no case for any of them, so Response(6000) leaves
 * the detail null.
 */
package com.pridavik.lst.client;

/**
 * <code>WLP10Constants</code> holds response codes for WLS Locations Constatns
 * Version 1.0
 *
 */

public interface WLP10Constants extends Constants
{
	//Position
	public static final int POSITION_METHOD_FAILURE = 6000;
	public static final int CONGESTION_IN_LOCATION_SERVER = 6001;
	public static final int CONGESTION_IN_MOBILE_NETWORK = 6002;
	public static final int ABSENT_SUBSCRIBER = 6003;
	public static final int TOO_MANY_POSITION_ITEMS = 6004;
	public static final int FORMAT_ERROR = 6005;
	public static final int SYNTAX_ERROR = 6006;
	/**
	 * 6007 to 6009 are not assigned; numbering resumes at 6010.
	 */
	public static final int INVALID_PROTOCOL_ELEMENT_VALUE = 6010;
	public static final int INVALID_PROTOCOL_ELEMENT_ATTRIBUTE = 6011;
	public static final int PROTOCOL_ELEMENT_VALUE_NOT_SUPPORTED = 6012;
	public static final int PROTOCOL_ELEMENT_ATTRIBUTE_VALUE_NOT_SUPPORTED = 6013;
	public static final int QOP_NOT_ATTAINABLE = 6014;
	public static final int POSITIONING_NOT_ALLOWED = 6015;
	public static final int DISALLOWED_BY_LOCAL_REGULATIONS = 6016;
	public static final int MISCONFIGURATION_OF_LOCATION_SERVER = 6017;
	/**
	 * MLP300Error has no counterpart to this code.
	 */
	public static final int LOCATION_NOT_ALLOWED = 6018;
}
