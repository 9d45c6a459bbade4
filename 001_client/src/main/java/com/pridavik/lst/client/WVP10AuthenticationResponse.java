package com.pridavik.lst.client;

/**
 * WVP10AuthenticationResponse is a Response Object returned from the 
 * authenticate method in WVIValidation to the client application.  
 * This class inherits from the Response object.
 *
 *
 */
public class WVP10AuthenticationResponse extends Response {

    /**
     * Need a standard constructor to allow for dynamic instance
     * creation.
     */
    public WVP10AuthenticationResponse() {
        super();
    }

    /**
     * Constructor given a response code.
     *
     * @param responseCode The Response enumerated type.
     */
    public WVP10AuthenticationResponse (int responseCode) {
        super(responseCode);
    }

    /**
     * Constructor given a response code and a response detail string.
     *
     * @param responseCode The Response enumerated type.
     * @param responseDetail The response details
     */
    public WVP10AuthenticationResponse(int responseCode, 
                                  String responseDetail) {
        // The detail passed here is stored by the parent as given.
        super(responseCode, responseDetail);
    }
}
