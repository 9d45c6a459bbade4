package com.pridavik.lst.client;

/**
 * <code>WMP10MessagingRequest</code> is WMS Messaging request
 * Version 1.0
 *
 */

public abstract class WMP10MessagingRequest
{
	public WMP10MessagingRequest()
	{
	}
	/**
	 * Wraps one recipient in a one-element array; a null recipient still yields length 1.
	 */
	public WMP10MessagingRequest(String body, SubscriberId recipient)
	{
		this();
		this.body = body;
		this.recipients = new SubscriberId [1];
		recipients[0] = recipient;
	}
	public WMP10MessagingRequest(String body, SubscriberId[] recipients)
	{
		this();
		this.body = body;
		// The caller's array is kept as given, without copying, and may be null.
		this.recipients = recipients;
	}

	/**
	 * @return String body
	 */
	public String getBody()
	{
		return body;
	}
	public void setBody(String body)
	{
		this.body = body;
	}

	/**
	 * @return SubscriberId[] message recipients
	 */
	public SubscriberId[] getRecipients()
	{
		return recipients;
	}
	public void setRecipients(SubscriberId[] recipients)
	{
		this.recipients = recipients;
	}

	/**
	 * Appends the recipients joined by "|". A null recipients array appends nothing; a null
	 * element inside the array would throw here.
	 */
	protected void appendRecipients(StringBuffer sb)
	{
		if (recipients != null)
		{
			for (int i = 0; i < recipients.length; i++)
			{
				// The pipe goes only between entries, so "a|b" has no leading or trailing
				// separator.
				if (i > 0) sb.append("|");
				sb.append(recipients[i].toString());
			}
		}
	}
	private String body;
	private SubscriberId[] recipients;
}
