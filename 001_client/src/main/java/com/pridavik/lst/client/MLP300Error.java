/*
 * Integer result codes for MLP 3.0 location replies, kept apart from Constants and not extending
 * it. The set shares names with WLP10Constants but uses different numbers, so a value from one set
 * cannot be compared with the other directly. Only OK has the same value as its Constants
 * counterpart.
 */
package com.pridavik.lst.client;

/**
 * MLP300Error
 */
public interface MLP300Error {

	// ResultType
	public static final int OK = 0;
	/**
	 * SYSTEM_FAILURE is 1 here but 10 in Constants, so Response.setDefaultDetail(1) finds no case
	 * and leaves the detail as it was.
	 */
	public static final int SYSTEM_FAILURE = 1;
	public static final int UNSPECIFIED_ERROR = 2;
	public static final int UNAUTHORIZED_APPLICATION = 3;
	public static final int UNKNOWN_SUBSCRIBER = 4;
	public static final int ABSENT_SUBSCRIBER = 5;
	public static final int POSITION_METHOD_FAILURE = 6;
	/**
	 * Numbering jumps from 6 to 101, and later to 201. Values such as 202, 205 and 206 are not
	 * defined here.
	 */
	public static final int CONGESTION_IN_LOCATION_SERVER = 101;
	public static final int CONGESTION_IN_MOBILE_NETWORK = 102;
	public static final int UNSUPPORTED_VERSION = 103;
	public static final int TOO_MANY_POSITION_ITEMS = 104;
	public static final int FORMAT_ERROR = 105;
	public static final int SYNTAX_ERROR = 106;
	public static final int PROTOCOL_ELEMENT_NOT_SUPPORTED = 107;
	public static final int SERVICE_NOT_SUPPORTED = 108;
	public static final int PROTOCOL_ELEMENT_ATTRIBUTE_NOT_SUPPORTED = 109;
	public static final int INVALID_PROTOCOL_ELEMENT_VALUE = 110;
	public static final int INVALID_PROTOCOL_ELEMENT_ATTRIBUTE = 111;
	public static final int PROTOCOL_ELEMENT_VALUE_NOT_SUPPORTED = 112;
	public static final int PROTOCOL_ELEMENT_ATTRIBUTE_VALUE_NOT_SUPPORTED = 113;
	public static final int QOP_NOT_ATTAINABLE = 201;
	public static final int POSITIONING_NOT_ALLOWED = 203;
	public static final int DISALLOWED_BY_LOCAL_REGULATIONS = 204;
	public static final int MISCONFIGURATION_OF_LOCATION_SERVER = 207;

}
