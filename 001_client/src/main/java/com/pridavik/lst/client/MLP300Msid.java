package com.pridavik.lst.client;

/**
 * Adds no state of its own; equality and text come from SubscriberId.
 */
public class MLP300Msid extends SubscriberId
{
	/**
	 * constructor
	 */
	public MLP300Msid()
	{
	}

	/**
	 * constructor with parameters
	 * @param type
	 * @param value
	 */
	public MLP300Msid(String type, String value)
	{
		super(type, value);
	}

	public String toString()
	{
		return super.toString();
	}
}
