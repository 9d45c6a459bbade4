package com.pridavik.lst.client;

/**
 * <code>WLP10LocationRequest</code> is WLS version 1.0 postion request
 * Version 1.0
 *
 */

public class WLP10LocationRequest
{
	/**
	 * The subscriber array is kept by reference; timeout and maxLocAge are stored unchecked,
	 * negatives included.
	 */
	public WLP10LocationRequest(SubscriberId subscribers[], int timeout, int maxLocAge)
	{
		this.subscribers = subscribers;
		this.timeout = timeout;
		this.maxLocAge = maxLocAge;
	}

	public WLP10LocationRequest()
	{
	}


	/**
	 * @return SubscriberId[]
	 */
	public SubscriberId[] getSubscribers()
	{
		return subscribers;
	}
	/**
	 * @param subscribers
	 */
	public void setSubscribers(SubscriberId[] subscribers)
	{
		this.subscribers = subscribers;
	}

	/**
	 * @return int timeout
	 */
	public int getTimeout()
	{
		return timeout;
	}
	/**
	 * @param timeout The timeout to set.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return int maxLocAge
	 */
	public int getMaxLocAge()
	{
		return maxLocAge;
	}
	/**
	 * @param maxLocAge The maxLocAge to set.
	 */
	public void setMaxLocAge(int maxLocAge)
	{
		this.maxLocAge = maxLocAge;
	}

	private int timeout;
	private int maxLocAge;
	private SubscriberId [] subscribers;

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("timeout: " + timeout + "\n");
		buffer.append("maxLocAge: " + maxLocAge + "\n");
		// Null prints one line without a newline; an empty array prints nothing after maxLocAge.
		if(subscribers != null)
		{
			for(int i=0; i< subscribers.length; ++i)
			{
				buffer.append("SubscriberId[" + i + "]: " + subscribers[i] + "\n");
			}
		}
		else
			buffer.append("SubscriberId: null");

		return buffer.toString();
	}
}
