package com.pridavik.lst.client;

/**
 * <code>SubscriberId</code> names a subscriber by its id type and value
 *
 */
public class SubscriberId
{
	public SubscriberId()
	{
	}

	public SubscriberId(String type, String value)
	{
		this.type = type;
		this.value = value;
	}

	/**
	 * @return String type
	 */
	public String getType()
	{
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return String value
	 */
	public String getValue()
	{
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	private String type;
	private String value;

	/**
	 * Equal when both type and value match, nulls included. The instanceof test lets a subclass
	 * instance equal a SubscriberId with the same pair.
	 */
	public boolean equals(Object object)
	{
		if(!(object instanceof SubscriberId))
			return false;

		SubscriberId that = (SubscriberId) object;
		return same(type, that.type) && same(value, that.value);
	}

	public int hashCode()
	{
		// Built from the same two fields as equals, with a null field counting as 0, so equal ids
		// hash alike.
		return (type == null ? 0 : type.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	public String toString()
	{
		// Type MSISDN and value 4670001 print as "MSISDN:4670001"; a null field prints as "null".
		return type + ":" + value;
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}
}
