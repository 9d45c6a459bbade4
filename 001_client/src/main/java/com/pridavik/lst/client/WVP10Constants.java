/*
 * Declares validation result codes and a default code signature as interface fields, which are
 * implicitly public, static and final, and extends Constants so one reference type reaches both
 * sets.
 */
package com.pridavik.lst.client;

/**
 * This interface encapsulates the constants defined by the WMP v1.0
 * specification.
 *
 */
public interface WVP10Constants extends Constants
{
    public int WRONG_PIN                             = 5000;
    public int INCORRECT_VERIFICATIONALIAS           = 5001;
    public int UNSUPPORTED_SUBSCRIBER_TYPE           = 5003;
    public int PERMISSION_DOES_NOT_EXIST             = 5004;
    public int PSID_ALREADY_EXISTS                   = 5005;
    public int SUBSCRIBERSTATUS_INVALIDCHECK         = 5006;
    public int SUBSCRIBERSTATUS_TRANSFERRED          = 5007;
    public int SUBSCRIBERSTATUS_NOFUNDS              = 5008;
    public int SUBSCRIBERSTATUS_NOTSUBSCRIBER        = 5009;
    public int SUBSCRIBERSTATUS_AUTHORIZATIONFAILED  = 5010;
    public int VALIDATION_DISABLED                   = 5011;

    /**
     * WVP10InitRequest constructors that take no codeSignature argument store this value as the
     * request's code signature.
     */
    public static final String DEFAULT_CODE_SIGNATURE = "%CODE%";
}
