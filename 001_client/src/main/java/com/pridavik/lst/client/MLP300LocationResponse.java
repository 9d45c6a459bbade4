/*
 * Holds an MLP 3.0 location reply returned by WLILocation.getLocation(MLP300LocationRequest). It
 * keeps a numeric resId, the result and additional info as text, and an array of positions.
 * toString prints the three header values and then each position.
 */
package com.pridavik.lst.client;

/**
 * <code>MLP300LocationResponse</code> is MLP location response
 * Version 3.0
 *
 */

public class MLP300LocationResponse
{
	private String addInfo = null;
	private String result = null;
	/**
	 * Starts at Constants.UNDEFINED (-1), not 0, so a reply whose resId was never set cannot be
	 * mistaken for OK (0).
	 */
	private int resId = Constants.UNDEFINED;

	public String getResult()
	{
		return result;
	}
	public void setResult(String result)
	{
		this.result = result;
	}

	/**
	 *
	 * @return resId
	 */
	public int getResId()
	{
		return resId;
	}
	public void setResId(int resId)
	{
		this.resId = resId;
	}

	/**
	 *
	 * @return addInfo
	 */
	public String getAddInfo()
	{
		return addInfo;
	}
	public void setAddInfo(String addInfo)
	{
		this.addInfo = addInfo;
	}

	/**
	 *
	 * @return MLP300Position[]
	 */
	public MLP300Position[] getMLP300Positions()
	{
		return mLP300Positions;
	}
	/**
	 * Stores the array reference that getMLP300Positions returns.
	 */
	public void setMLP300Position(MLP300Position[] newMLP300Position)
	{
		mLP300Positions = newMLP300Position;
	}

	private MLP300Position[] mLP300Positions = null;


	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("ResId: " + resId + "\n");
		buffer.append("Result: " + result + "\n");
		buffer.append("AddInfo: " + addInfo + "\n");
		// A null array prints "MLP300Position: null". An empty array adds no lines after AddInfo.
		if(mLP300Positions != null)
		{
			for(int i=0; i< mLP300Positions.length; ++i)
			{
				buffer.append("MLP300Position[" + i + "]: " + mLP300Positions[i] + "\n");
			}
		}
		else
			buffer.append("MLP300Position: null");
		return buffer.toString();
	}
}
