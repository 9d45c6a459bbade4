package com.pridavik.lst.client;

/**
 * WVP10InitResponse is a Response Object returned from the initiateVerifySubscriber method
 * in WVIValidation to the client application.  It contains a verification alias and
 * return code.
 *
 * @extends Response
 * @access  public
 */
public class WVP10InitResponse extends Response 
{
	private String verificationAlias;
    /**
     * There is no constructor argument for this field; it is set only through the setter and is
     * otherwise null.
     */
    private java.util.Date transferredDate;

	/**
	 * Need a default constructor in order to allow for dynamic instance
	 * creation.
	 */
	public WVP10InitResponse() {
		super();
	}

  /**
   * Constructor given a return code.
   *
   * @param responseCode The Response code.
   */
  public WVP10InitResponse(int responseCode) {
    super(responseCode);

    // With only a code the alias is empty, not null, so toString with code 0 prints an empty alias
    // here.
    verificationAlias = "";
  }


  /**
   * Constructor given a return code and verification alias.
   *
   * @param responseCode The Response code.
   */
  public WVP10InitResponse(int responseCode, String verificationAlias) {
    super(responseCode);

    // A null alias passed here is kept and then left out by toString.
    this.verificationAlias = verificationAlias;
  }


  /**
   * Retrieve the verification alias for this response.
   * 
   * @return verification alias contained in the response.
   * @access	public
   */
  public String getVerificationAlias() {
    return verificationAlias;
  }

    public void setTransferredDate(java.util.Date transferredDate) {
        this.transferredDate = transferredDate;
    }


    public java.util.Date getTransferredDate() {
        return transferredDate;
    }


  /**
   * The print string method for displaying information
   * stored in the WVP10InitResponse.
   *
   * @return The string representation of the data in this object.
   */

  public String toString() {

    StringBuffer sb = new StringBuffer(100);

    sb.append(super.toString());

    // The alias is added only on code 0 and when it is not null, and the transferred date is never
    // printed.
    if (getResponseCode() == Constants.OK && verificationAlias != null) {

      sb.append(", verificationAlias: " + verificationAlias.toString());
    }

    return sb.toString();
  }
}
