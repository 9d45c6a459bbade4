package com.pridavik.lst.client;

/* 
 * This is the Response object to a messaging request.  It returns the
 * put items in the super response class and then also returns an array 
 * of status objects for the subscribers.
 *
 */
public class WMP10MessagingResponse extends Response {

    /**
     * Holds one status per subscriber; the array is stored and returned as given, so callers share
     * it and it may be null.
     */
    private WMP10SubscriberStatus[] subscriberStatus;

    /**
     * Need a standard constructor to allow for instance creation
     * dynamically.
     */
    public WMP10MessagingResponse() {
        super();
    }

    public WMP10MessagingResponse(int respCode) {
        super(respCode);
    }

    public WMP10MessagingResponse(int respCode, String respDetail, 
                                 WMP10SubscriberStatus[] subscriberStatus) {
        super(respCode, respDetail);
        this.subscriberStatus = subscriberStatus;
    }

    /**
     * Get the value of subscriberStatus.
     * @return value of subscriberStatus.
     */
    public WMP10SubscriberStatus[] getSubscriberStatus() {
        return subscriberStatus;
    }
    
    /**
     * Set the value of subscriberStatus.
     * @param ss  Value to assign to subscriberStatus.
     */
    public void setSubscriberStatus(WMP10SubscriberStatus[] ss) {
        this.subscriberStatus = ss;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("Response Code: " + super.getResponseCode() + "\n");
        sb.append("Response detail: " + super.getResponseDetail() + "\n");
        sb.append("Subscriber status: ");
        WMP10SubscriberStatus[] statuses = getSubscriberStatus();
        if (statuses != null) {
            for (int i = 0; i < statuses.length; i++) {
                if (i > 0) sb.append("|");
                sb.append(statuses[i].getSubscriberId() + " " + statuses[i].getResponseCode()
                          + " " + statuses[i].getResponseDetail());
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * The parent assigns its default first, then the codes 4001 to 4004 overwrite it; any other
     * code keeps the parent's text.
     */
    protected void setDefaultDetail(int responseCode) {
        super.setDefaultDetail(responseCode);

        switch (responseCode) {
        case WMP10Constants.FAILED_TO_SEND_MESSAGE:
            setResponseDetail("Failed to send SMS message");
            break;
            
        case WMP10Constants.SUBSCRIBER_ERRORS:
            setResponseDetail("There were errors for one or " +
                              "more subscribers");
            break;
            
        case WMP10Constants.MESSAGING_NOT_ALLOWED:
            setResponseDetail("Messaging is not allowed");
            break;

        case WMP10Constants.MESSAGING_DISABLED:
            setResponseDetail("Messaging is disabled");
            break;
        }
    }
}
