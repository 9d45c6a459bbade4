package com.pridavik.lst.client;

/**
 * WVP10InitRequest represents an InitRequest from the WMP10
 * SOAP interface. It contains a subscriber, message, an optional
 * code signature String and an optional message delimiter String.
 *
 * @extends	java.lang.Object
 * @access	public
 */
public class WVP10InitRequest
{
    private SubscriberId subscriber;
	
    /**
     * Every constructor without a boolean argument sets this to false.
     */
    private boolean validateSubscription;

    private String message;

    /**
     * Constructors without a signature argument use DEFAULT_CODE_SIGNATURE, while an explicit
     * argument is stored even if null; the no-argument constructor leaves it null.
     */
    private String codeSignature;

    /**
     * Null in every constructor that takes no delimiter argument.
     */
    private String messageDelimiter;
	
    /**
     * Need a default constructor for dynamic instance creation
     * 
     * @access public
     */
    public WVP10InitRequest() {
    }

    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message) {
        this.subscriber = subscriber;
        this.message = message;
        // The two-argument form fills in the default signature, so it differs from an instance
        // made with no arguments.
        this.codeSignature = WVP10Constants.DEFAULT_CODE_SIGNATURE;
        this.messageDelimiter = null;
        validateSubscription = false;
    }

    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message, 
                            boolean validateSubscription) {
        this.subscriber = subscriber;
        this.message = message;
        this.codeSignature = WVP10Constants.DEFAULT_CODE_SIGNATURE;
        this.messageDelimiter = null;
        this.validateSubscription = validateSubscription;
    }

    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message, 
                            String codeSignature) {
        this.subscriber = subscriber;
        this.message = message;
        // A null codeSignature passed here is kept as null and is not swapped for the default.
        this.codeSignature = codeSignature;
        this.messageDelimiter = null;
        validateSubscription = false;
    }


    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message, 
                              String codeSignature, boolean validateSubscription) {
        this.subscriber = subscriber;
        this.message = message;
        this.codeSignature = codeSignature;
        this.messageDelimiter = null;
        this.validateSubscription = validateSubscription;
    }

    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message,
                              String codeSignature, String messageDelimiter) {
        this.subscriber = subscriber;
        this.message = message;
        this.codeSignature = codeSignature;
        this.messageDelimiter = messageDelimiter;
        this.validateSubscription = false;
    }

    /**
     * WVP10InitRequest represents an InitRequest from the WMP10
     * SOAP interface. It contains a subscriber, message, an optional
     * code signature String and an optional message delimiter String.
     * 
     * @access	public
     */
    public WVP10InitRequest(SubscriberId subscriber, String message,
                              String codeSignature, String messageDelimiter,
                            boolean validateSubscription) {
        this.subscriber = subscriber;
        this.message = message;
        this.codeSignature = codeSignature;
        this.messageDelimiter = messageDelimiter;
        this.validateSubscription = validateSubscription;
    }


    /**
     * Retrieve a subscriber from this request.
     * 
     * @return subscriber from this request
     * @access public
     */
    public SubscriberId getSubscriber() {
        return subscriber;
    }

    /**
     * Retrieve the message from this request.
     * 
     * @return message from this request
     * @access public
     */
    public String getMessage() {
        return message;
    }

    /**
     * Retrieve the code signature from this request.
     * 
     * @return code signature from this request
     * @access public
     */
    public String getCodeSignature() {
        return codeSignature;
    }

    /**
     * Retrieve the message delimiter from this request.
     * 
     * @return message delimiter from this request
     * @access public
     */
    public String getMessageDelimiter() {
        return messageDelimiter;
    }

    /**
     * Determine whether or not subscription should be validated.
     * 
     * @return validate subscription from this request
     * @access public
     */
    public boolean getValidateSubscription() {
        return validateSubscription;
    }


    /**
     * To String Function
     * 
     * @return	String
     * @access 	public
     */
    public String toString() {

        StringBuffer 	sb = new StringBuffer(100);

        // Each field is written in a fixed order, and every null prints as the word null, so the
        // format stays the same whatever is set.
        if (subscriber != null){
            sb.append("subscriber: " + subscriber.toString());
        }
        else{
            sb.append("subscriber: " + "null");
        }

        sb.append(", validateSubscription: " + validateSubscription);

        if (message != null){
            sb.append(", message: " + message);
        }
        else{
            sb.append(", message: " + "null");
        }

        if (codeSignature != null){
            sb.append(", codeSignature: " + codeSignature);
        }
        else{
            sb.append(", codeSignature: " + "null");
        }

        if (messageDelimiter != null){
            sb.append(", messageDelimiter: " + messageDelimiter);
        }
        else{
            sb.append(", messageDelimiter: " + "null");
        }

        return sb.toString();
    }
}
