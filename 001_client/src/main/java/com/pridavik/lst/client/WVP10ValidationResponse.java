package com.pridavik.lst.client;

/**
 * WVP10ValidationResponse is a Response Object returned from the validateSubscription() 
 * method in WVIValidation to the client application.  
 *
 * @extends Response
 * @access  public
 */
public class WVP10ValidationResponse extends Response {
    /**
     * Both extra fields are set only through their setters, which no constructor calls, and stay
     * null until then.
     */
    private java.util.Date transferredDate;
    private String operatorName;

  /**
   * Need a standard constructor to allow for dynamic
   * instance creation.
   */
  public WVP10ValidationResponse() {
    super();
  }

  /**
   * Constructor given a response code.
   *
   * @param responseCode The Response enumerated type.
   * @access public
   */
  public WVP10ValidationResponse(int responseCode) {
    super(responseCode);
  }

  /**
   * Constructor given a response code and a response detail.
   *
   * @param responseCode The Response enumerated type.
   * @param responseDetail The response details
   * @access public
   */
  public WVP10ValidationResponse(int responseCode, String responseDetail) {
      // This adds no toString, so the date and operator name do not appear in the inherited string
      // form.
      super(responseCode, responseDetail);
  }


    public void setTransferredDate(java.util.Date transferredDate) {
        this.transferredDate = transferredDate;
    }


    public java.util.Date getTransferredDate() {
        return transferredDate;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }


    public String getOperatorName() {
        return operatorName;
    }

}
