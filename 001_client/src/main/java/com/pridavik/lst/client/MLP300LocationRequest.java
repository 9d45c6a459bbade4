/*
 * Holds an MLP 3.0 location request for WLILocation.getLocation(MLP300LocationRequest). It carries
 * the client id and password, response options, accuracy and location-age limits, location and
 * priority types, and the subscriber ids to locate. It has no logic beyond plain getters and
 * setters and a toString that writes every field on its own line.
 */
package com.pridavik.lst.client;

/**
 * <code>MLP300LocationRequest</code> is MLP location request
 * Version 3.0
 *
 */

public class MLP300LocationRequest
{
	private String clientId;
	private String clientPwd;
	private String respReq;
	/**
	 * An unset int field reads as 0, so a caller cannot tell an absent value from an explicit 0;
	 * the same holds for the accuracy fields and maxLocAge.
	 */
	private int respTimer;
	private int llAcc;
	private int horAcc;
	private int altAcc;
	private int maxLocAge;
	private String locType;
	private String prioType;
	/**
	 * The setter stores the caller's array reference as it is, so later changes to that array show
	 * through the getter and toString.
	 */
	private MLP300Msid[] mLP300Msid;

	/**
	 *
	 * @return MLP300Msid[]
	 */
	public MLP300Msid[] getMLP300Msid()
	{
		return mLP300Msid;
	}
	public void setMLP300Msid(MLP300Msid[] mLP300Msid)
	{
		this.mLP300Msid = mLP300Msid;
	}

	/**
	 *
	 * @return clientId
	 */
	public String getClientId()
	{
		return clientId;
	}
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	/**
	 *
	 * @return clientPwd
	 */
	public String getClientPwd()
	{
		return clientPwd;
	}
	public void setClientPwd(String clientPwd)
	{
		this.clientPwd = clientPwd;
	}

	/**
	 *
	 * @return respReq
	 */
	public String getRespReq()
	{
		return respReq;
	}
	public void setRespReq(String respReq)
	{
		this.respReq = respReq;
	}

	/**
	 *
	 * @return respTimer
	 */
	public int getRespTimer()
	{
		return respTimer;
	}
	public void setRespTimer(int respTimer)
	{
		this.respTimer = respTimer;
	}

	/**
	 *
	 * @return llAcc
	 */
	public int getLlAcc()
	{
		return llAcc;
	}
	public void setLlAcc(int llAcc)
	{
		this.llAcc = llAcc;
	}

	/**
	 *
	 * @return horAcc
	 */
	public int getHorAcc()
	{
		return horAcc;
	}
	public void setHorAcc(int horAcc)
	{
		this.horAcc = horAcc;
	}

	/**
	 *
	 * @return altAcc
	 */
	public int getAltAcc()
	{
		return altAcc;
	}
	public void setAltAcc(int altAcc)
	{
		this.altAcc = altAcc;
	}

	/**
	 *
	 * @return maxLocAge
	 */
	public int getMaxLocAge()
	{
		return maxLocAge;
	}
	public void setMaxLocAge(int maxLocAge)
	{
		this.maxLocAge = maxLocAge;
	}

	/**
	 *
	 * @param locType
	 */
	public void setLocType(String locType)
	{
		this.locType = locType;
	}

	/**
	 *
	 * @return locType
	 */
	public String getLocType()
	{
		return locType;
	}

	/**
	 *
	 * @param prioType
	 */
	public void setPrioType(String prioType)
	{
		this.prioType = prioType;
	}

	/**
	 *
	 * @return prioType
	 */
	public String getPrioType()
	{
		return prioType;
	}

	public String toString()
	{
		// 100 is only the starting capacity; the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("clientId: " + clientId + "\n");
		buffer.append("clientPwd: " + clientPwd + "\n");
		buffer.append("respReq: " + respReq + "\n");
		buffer.append("respTimer: " + respTimer + "\n");
		buffer.append("llAcc: " + llAcc+ "\n");
		buffer.append("horAcc: " + horAcc + "\n");
		buffer.append("altAcc: " + altAcc + "\n");
		buffer.append("maxLocAge: " + maxLocAge + "\n");
		buffer.append("locType: " + locType + "\n");
		buffer.append("prioType: " + prioType + "\n");
		// A null array appends "mLP300Msid: null" with no trailing newline. An empty array appends
		// nothing at all.
		if(mLP300Msid != null)
		{
			// Each element is printed through its own toString. For example, two ids give the
			// lines "mLP300Msid[0]: …" and "mLP300Msid[1]: …". A null element prints as "null".
			for(int i=0; i< mLP300Msid.length; ++i)
			{
				buffer.append("mLP300Msid[" + i + "]: " + mLP300Msid[i] + "\n");
			}
		}
		else
			buffer.append("mLP300Msid: null");

		return buffer.toString();
	}

}
