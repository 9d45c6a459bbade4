package com.pridavik.lst.client;

/**
 * WVP10RemoveSubscriberResponse is a Response Object returned from removeSubscriberFromClient()
 * method in WVIValidation to the client application.  This class
 * inherits from the Response object.
 *
 * @extends Response
 * @access  public
 */
public class WVP10RemoveSubscriberResponse extends Response {

    /**
     * Need this to be a standard object to allow for
     * dynamic instance creation.
     */
    public WVP10RemoveSubscriberResponse() {
        // The code and detail are set only by the parent, and this class stores nothing beyond
        // them.
        super();
    }

  /**
   * Constructor given a response code.
   *
   * @param responseCode The Response enumerated type.
   * @access public
   */
  public WVP10RemoveSubscriberResponse(int responseCode) {
    // Any int is accepted; no range check is made here.
    super(responseCode);
  }

  /**
   * Constructor given a response code and a response detail string.
   *
   * @param responseCode The Response enumerated type.
   * @param responseDetail The response details
   * @access public
   */
  public WVP10RemoveSubscriberResponse(int responseCode, String responseDetail) {
      super (responseCode, responseDetail);
  }

}
