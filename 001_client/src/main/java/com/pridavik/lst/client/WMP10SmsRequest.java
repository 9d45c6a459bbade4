package com.pridavik.lst.client;

/**
 * A WMP10SmsRequest collects the information needed to send an SMS message.
 * 
 */
public class WMP10SmsRequest extends WMP10MessagingRequest
{
    /**
     * Stays null unless a delimiter constructor or the setter supplies one.
     */
    private String delimiter;
	
    /**
     * Need this standard constructor to allow for dynamic
     * creation of instances.
     */
    public WMP10SmsRequest() {
        super();
    }

    public WMP10SmsRequest(String body, SubscriberId recipient) {
        super(body, recipient);
    }

    public WMP10SmsRequest(String body, SubscriberId[] recipients) {
        super(body, recipients);
    }

    public WMP10SmsRequest(String body, SubscriberId recipient,
                          String delimiter) {
        super(body, recipient);
        this.delimiter = delimiter;
    }

    public WMP10SmsRequest(String body, SubscriberId[] recipients,
                          String delimiter) {
        super(body, recipients);
        this.delimiter = delimiter;
    }

    /**
     * Get the value of delimiter.
     * @return value of delimiter.
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Set the value of delimiter.
     * @param delim Value to assign to delimiter.
     */
    public void setDelimiter(String delim) {
        this.delimiter = delim;
    }

    
  /*
   *
   *  Set/Get methods for recipients and the message body
   *  are used from parent class
   *
   */


    public String toString() {

        StringBuffer sb = new StringBuffer(512);

        sb.append("Recipients: ");
        appendRecipients(sb);

        sb.append("\nBody: ");
        // A null body or delimiter prints as "null" because of how append handles a null String.
        sb.append(getBody());

        sb.append("\nDelimiter: ");
        sb.append(getDelimiter());

        return sb.toString();
    }
}
