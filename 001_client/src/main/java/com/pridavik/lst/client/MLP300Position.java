package com.pridavik.lst.client;

/**
 * <code>MLP300Position</code> is MLP postion
 * Version 3.0
 *
 */

public class MLP300Position
{
	/**
	 * Every value but resId is held as text and never parsed or checked here.
	 */
	private String time;
	private String x;
	private String y;
	private String z;
	private String radius;
	private String altAcc;
	private String alt;
	private String speed;
	private String direction;
	private String result;
	/**
	 * Unlike MLP300LocationResponse, resId defaults to 0 here, the same value as OK, when it is
	 * never set.
	 */
	private int resId;
	private String utcOff;
	private String levConf;
	private String addInfo;
	/**
	 * Holds one subscriber per position, while the request carries an array of them.
	 */
	private MLP300Msid mLP300Msid;

	/**
	 * getter  for time
	 * @return time
	 */
	public String getTime()
	{
		return time;
	}

	/**
	 * setter for time
	 * @param newTime
	 */
	public void setTime(String newTime)
	{
		time = newTime;
	}

	/**
	 * getter for x
	 * @return x
	 */
	public String getX()
	{
		return x;
	}

	/**
	 * setter for x
	 * @param newX
	 */
	public void setX(String newX)
	{
		x = newX;
	}

	/**
	 * getter for y
	 * @return y
	 */
	public String getY()
	{
		return y;
	}

	/**
	 * setter for y
	 * @param newY
	 */
	public void setY(String newY)
	{
		y = newY;
	}

	/**
	 * getter for Z
	 * @return z
	 */
	public String getZ()
	{
		return z;
	}

	/**
	 * setter for Z
	 * @param newZ
	 */
	public void setZ(String newZ)
	{
		z = newZ;
	}

	/**
	 * getter for radius
	 * @return radius
	 */
	public String getRadius()
	{
		return radius;
	}

	/**
	 * setter for radius
	 * @param newRadius
	 */
	public void setRadius(String newRadius)
	{
		radius = newRadius;
	}

	/**
	 * getter for altAcc
	 * @return altAcc
	 */
	public String getAltAcc()
	{
		return altAcc;
	}

	/**
	 * setter for altAcc
	 * @param newAltAcc
	 */
	public void setAltAcc(String newAltAcc)
	{
		altAcc = newAltAcc;
	}

	/**
	 * getter for alt
	 * @return alt
	 */
	public String getAlt()
	{
		return alt;
	}

	/**
	 * setter for alt
	 * @param newAlt
	 */
	public void setAlt(String newAlt)
	{
		alt = newAlt;
	}

	/**
	 * getter for speed
	 * @return speed
	 */
	public String getSpeed()
	{
		return speed;
	}

	/**
	 * setter for speed
	 * @param newSpeed
	 */
	public void setSpeed(String newSpeed)
	{
		speed = newSpeed;
	}

	/**
	 * getter for direction
	 * @return direction
	 */
	public String getDirection()
	{
		return direction;
	}

	/**
	 * setter for direction
	 * @param newDirection
	 */
	public void setDirection(String newDirection)
	{
		direction = newDirection;
	}

	/**
	 * getter for result
	 * @return result
	 */
	public String getResult()
	{
		return result;
	}

	/**
	 * setter for result
	 * @param newResult
	 */
	public void setResult(String newResult)
	{
		result = newResult;
	}

	/**
	 * getter for resId
	 * @return resId
	 */
	public int getResId()
	{
		return resId;
	}

	/**
	 * setter for resId
	 * @param newResId
	 */
	public void setResId(int newResId)
	{
		resId = newResId;
	}

	/**
	 * getter for utcOff
	 * @return utcOff
	 */
	public String getUtcOff()
	{
		return utcOff;
	}

	/**
	 * setter for utcOff
	 * @param newUtcOff
	 */
	public void setUtcOff(String newUtcOff)
	{
		utcOff = newUtcOff;
	}

	/**
	 * getter for levConf
	 * @return levConf
	 */
	public String getLevConf()
	{
		return levConf;
	}

	/**
	 * setter for levConf
	 * @param newLevConf
	 */
	public void setLevConf(String newLevConf)
	{
		levConf = newLevConf;
	}

	/**
	 * getter for addInfo
	 * @return addInfo
	 */
	public String getAddInfo()
	{
		return addInfo;
	}

	/**
	 * setter for addInfo
	 * @param newAddInfo
	 */
	public void setAddInfo(String newAddInfo)
	{
		addInfo = newAddInfo;
	}

	/**
	 * getter for mLP300Msid
	 * @return mLP300Msid
	 */
	public MLP300Msid getMLP300Msid()
	{
		return mLP300Msid;
	}

	/**
	 * setter for mLP300Msid
	 * @param newMLP300Msid
	 */
	public void setMLP300Msid(MLP300Msid newMLP300Msid)
	{
		mLP300Msid = newMLP300Msid;
	}

	/**
	 * toString
	 */
	public String toString()
	{
		// Fields print in an order unlike the field declarations; result fields come first, time
		// and utcOff near the end.
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("Resid: " + resId + "\n");
		buffer.append("Result: " + result+ "\n");
		buffer.append("AddInfo: " + addInfo + "\n");
		// A null subscriber prints as "null".
		buffer.append("MLP300Msid: " + mLP300Msid + "\n");
		buffer.append("X: " + x + "\n");
		buffer.append("Y: " + y + "\n");
		buffer.append("Z: " + z+ "\n");
		buffer.append("Radius: " + radius + "\n");
		buffer.append("AltAcc: " + altAcc + "\n");
		buffer.append("Alt: " + alt + "\n");
		buffer.append("Speed: " + speed  + "\n");
		buffer.append("Direction: " + direction  + "\n");
		buffer.append("Time: " + time  + "\n");
		buffer.append("UtcOff: " + utcOff  + "\n");
		buffer.append("LevConf: " + levConf  + "\n");
		return buffer.toString();
	}
}
