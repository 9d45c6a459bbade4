package com.pridavik.lst.client;

/**
 * CompletionResponse represents a Return object from the
 * Completion Request from the WMP10 SOAP implementation. 
 * It holds the return code and if the response code is zero 
 * then the Completion Response contains the verified Subscriber
 * object.  This class extends Response.
 *
 * @extends Response
 * @access  public
 */
public class WVP10CompletionResponse extends Response
{
    /**
     * Set only by the two-argument constructor; otherwise null.
     */
    private SubscriberId subscriber;

    /**
     * Need this standard constructor to allow for automatic
     * instance creation.
     * 
     * @access 	public 
     */
    public WVP10CompletionResponse() {
        super();

    }

  /**
   * CompletionResponse represents a Return object from the
   * Completion Request from the WMP10 SOAP implementation. 
   * It holds the return code and if the response code is zero 
   * then the Completion Response contains the verified Subscriber
   * object.
   * 
   * @access 	public 
   */
  public WVP10CompletionResponse(int responseCode) {
    super(responseCode);
  }


  /**
   * CompletionResponse represents a Return object from the
   * Completion Request from the WMP10 SOAP implementation. 
   * It holds the return code and if the response code is zero 
   * then the Completion Response contains the verified Subscriber
   * object.
   * 
   * @access 	public 
   */
  public WVP10CompletionResponse(int responseCode, SubscriberId subscriber) {
    super(responseCode);
    this.subscriber = subscriber;
  }

  /**
   * Retrieve the subscriber
   * 
   * @return	subscriber id if subscriber is non-null,;
   *          otherwise, null
   * @access 	public
   */
  public SubscriberId getSubscriber() {
    return subscriber;
  }

  /**
   * To String Function
   * 
   * @return	String
   * @access 	public
   */
  public String toString() {

    StringBuffer 	sb = new StringBuffer(100);

    sb.append(super.toString());

    // The subscriber is shown only when the code is 0 and a subscriber exists; a non-zero code
    // hides it even when one is set.
    if (getResponseCode() == Constants.OK && subscriber != null) {

      sb.append(", subscriber: " + subscriber.toString());
    }
    
    return sb.toString();
  }
}
