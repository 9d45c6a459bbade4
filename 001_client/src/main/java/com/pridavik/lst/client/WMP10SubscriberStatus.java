package com.pridavik.lst.client;

/* 
 * This class holds the result/status/response for an individual
 * subscriber.  It extends the generic Response class as that
 * is useful here too for holding result code and details.  It
 * exists in the WMP10 library as no other versions have this
 * capability.
 */
public class WMP10SubscriberStatus extends Response {
    
    /**
     * Identifies which subscriber this result belongs to; null after the no-argument constructor.
     */
    private SubscriberId subscriberId;

    /**
     * Need this standard constructor to allow for instance creation
     * dynamically.
     */
    public WMP10SubscriberStatus() {
        super();
    }

    public WMP10SubscriberStatus(int respCode, String respDetail,
                                SubscriberId sid) {
        // The code and detail live in the parent, so each subscriber gets its own outcome
        // alongside the overall response.
        super(respCode, respDetail);
        this.subscriberId = sid;
    }

    /**
     * Get the value of subscriberId.
     * @return value of subscriberId.
     */
    public SubscriberId getSubscriberId() {
        return subscriberId;
    }

    /**
     * Set the value of subscriberId.
     * @param sid  Value to assign to subscriberId.
     */
    public void setSubscriberId(SubscriberId sid) {
        this.subscriberId = sid;
    }
}
