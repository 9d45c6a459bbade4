/*
 * Position of one subscriber in a location reply. It extends Response so that each position
 * carries its own result code and detail. Time is a Date, while latitude, longitude and radius are
 * kept as the given strings, with no parsing or range check. Values are set only through the
 * constructors, because the class defines getters but no setters. toString prints the code and
 * detail first, then the location.
 */
package com.pridavik.lst.client;

import java.util.Date;

public class WLP10Position extends Response
{
	public WLP10Position()
	{
	}

	/**
	 * Uses the implicit Response(), so the code is UNDEFINED and the detail is "".
	 */
	public WLP10Position(SubscriberId aSubscriber, Date time, String lattitude, String longitude, String radius)
	{
		this.subscriber = aSubscriber;
		this.time = time;
		this.latitude = lattitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public WLP10Position(SubscriberId aSubscriber, Date time, String lattitude, String longitude, String radius, int resultCode)
	{
		// A WLP10Constants code has no case in setDefaultDetail, so the detail stays null and
		// toString prints "Response detail: null".
		super(resultCode);
		this.subscriber = aSubscriber;
		this.time = time;
		this.latitude = lattitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public WLP10Position(SubscriberId aSubscriber, Date time, String lattitude, String longitude, String radius, int resultCode, String resultDetail)
	{
		// A null resultDetail becomes "" in Response.
		super(resultCode, resultDetail);
		this.subscriber = aSubscriber;
		this.time = time;
		this.latitude = lattitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	/**
	 * @return Date time
	 */
	public Date getTime()
	{
		return time;
	}

	/**
	 * @return String longitude
	 */
	public String getLongitude()
	{
		return longitude;
	}
	/**
	 * @return String lattitude
	 */
	public String getLatitude()
	{
		return latitude;
	}

	/**
	 * @return String radius
	 */
	public String getRadius()
	{
		return radius;
	}

	/**
	 * @return SubscriberId
	 */
	public SubscriberId getSubscriberId()
	{
		return subscriber;
	}
	private Date time;
	private String latitude;
	private String longitude;
	private String radius;
	private SubscriberId subscriber;

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("Response Code: " + super.getResponseCode() + "\n");
		buffer.append("Response detail: " + super.getResponseDetail()+ "\n");
		buffer.append("subscriber: " + subscriber + "\n");
		buffer.append("Latitude: " + latitude + "\n");
		buffer.append("Longitude: " + longitude + "\n");
		buffer.append("Radius: " + radius + "\n");
		// Time comes last with no trailing newline and is printed in Date's default toString form,
		// or as "null".
		buffer.append("Time: " + time);
		return buffer.toString();
	}
}
