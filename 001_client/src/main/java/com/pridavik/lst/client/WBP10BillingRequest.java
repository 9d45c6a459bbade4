package com.pridavik.lst.client;

import java.util.Date;

/**
 * <code>WBP10BillingRequest</code> is WBS Billing request
 * Version 1.0
 *
 */

public class WBP10BillingRequest
{
	/**
	 *	constructor
	 */
	public WBP10BillingRequest()
	{
	}
	/**
	 *	constructor with parameters
	 */
	public WBP10BillingRequest(String eventId, SubscriberId subscriber, Date startTime, Date endTime, String trackingId)
	{
		// Date arguments are stored by reference, not copied, so changing them later alters this
		// request.
		this.eventId = eventId;
		this.subscriber = subscriber;
		this.startTime = startTime;
		this.endTime = endTime;
		this.trackingId = trackingId;
	}

	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}
	/**
	 * @param subscriber
	 */
	public void setSubscriber(SubscriberId subscriber)
	{
		this.subscriber = subscriber;
	}
	/**
	 * @param startTime
	 */
	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}
	/**
	 * @param endTime
	 */
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
	/**
	 * @param trackingId
	 */
	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}

	/**
	 * @return String eventId
	 */
	public String getEventId()
	{
		return eventId;
	}
	/**
	 * @return SubscriberId subscriber
	 */
	public SubscriberId getSubscriber()
	{
		return subscriber;
	}
	/**
	 * @return Date startTime
	 */
	public Date getStartTime()
	{
		return startTime;
	}
	/**
	 * @return Date endTime
	 */
	public Date getEndTime()
	{
		return endTime;
	}
	/**
	 * @return String trackingId
	 */
	public String getTrackingId()
	{
		return trackingId;
	}

	/**
	 * No check ties startTime to endTime; either may be null.
	 */
	private String eventId;
	private SubscriberId subscriber;
	private Date startTime;
	private Date endTime;
	private String trackingId;
}
