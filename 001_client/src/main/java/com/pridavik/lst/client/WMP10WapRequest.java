package com.pridavik.lst.client;

/**
 * A WMP10WapRequest collects the information needed to send a WAP message.
 * 
 */
public class WMP10WapRequest extends WMP10MessagingRequest {

    /**
     * Null unless set by a constructor or the setter; it is passed through unchanged.
     */
    private String mediaType;
	
    /**
     * Need this standard constructor to allow for dynamic
     * creation of instances.
     */
    public WMP10WapRequest() {
        super();
    }

    public WMP10WapRequest(String body, String mediaType,
                          SubscriberId recipient) {
        super(body, recipient);
        this.mediaType = mediaType;
    }

    public WMP10WapRequest(String body, String mediaType,
                          SubscriberId[] recipients) {
        super(body, recipients);
        this.mediaType = mediaType;
    }

    /**
     * Get the value of mediaType.
     * @return value of mediaType.
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * Set the value of mediaType.
     * @param mediaType  Value to assign to mediaType.
     */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

  /*
   *
   *  Set/Get methods for recipients and the message body
   *  are used from parent class
   *
   */


    public String toString() {

        StringBuffer sb = new StringBuffer(100);

        sb.append("Recipients: ");
        appendRecipients(sb);
        sb.append("\n");
        sb.append("Message body: " + super.getBody() + "\n");

        sb.append("MediaType: " + mediaType + "\n");

        return sb.toString();
    }
}
