package com.pridavik.lst.client;

/**
 * The WVIValidation interface defines the functions required to
 * validate subscribers and authenticate clients.
 *
 */
public interface WVIValidation {

    /**
     * Authenticate the client.
     *
     * @param user The user name.
     * @param password The password for the user.
     * @return WVP10AuthenticationResponse object that will indicate response
     *        code and result string.
     */
    public WVP10AuthenticationResponse authenticateClient(String user, 
                                                          String password);

    /**
     * Initiate the process of verifying the subscriber.
     *
     * @param user The user name.
     * @param password The password for the user.
     * @param initReq A initRequest object containing the information
     * about the subscriber being verified.
     *
     * @return WVP10InitResponse object that contains the verificationAlias
     * and return code to the initiate request.
     */
    public WVP10InitResponse initiateVerifySubscriber(String user, 
                                                      String password, 
                                                      WVP10InitRequest initReq);

    /**
     * Complete the process of verifying the subscriber.
     *
     * @param user The user name.
     * @param password The password for the user.
     * @param compReq A CompletionRequest object that contains information
     * about the subscriber being verified.
     *
     * @return WVP10CompletionResponse object that contains the return code.
     */
    public WVP10CompletionResponse completeVerifySubscriber(String user,
                                              String password, 
                                              WVP10CompletionRequest compReq);

    /**
     * removeSubscriberFromClient 
     *
     * @param user The user name.
     * @param password The password for the user.
     * @param subscriber The Subscriber object to be removed from this.
     *
     * @return RemoveSubscriberResponse object containing the return code.
     */
    public WVP10RemoveSubscriberResponse removeSubscriberFromClient(String user, 
                                                                    String password, 
                                                                    SubscriberId subscriber);

    /**
     * validateSubscription verifies an existing subscription.
     *
     * @param user The user name.
     * @param password The password for the user.
     * @param subscriber The Subscriber object to be verified.
     *
     * @return ValidationResponse object containing the return code.
     */
    public WVP10ValidationResponse validateSubscription(String user, 
                                                        String password, 
                                                        SubscriberId subscriber);
}
