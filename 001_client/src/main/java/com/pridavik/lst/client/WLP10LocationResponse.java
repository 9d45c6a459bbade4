/*
 * Reply of WLILocation.getLocation(clientId, clientPwd, request). It pairs an overall Response
 * code and detail with an array of WLP10Position, each of which carries its own code. The
 * constructors differ only in where the overall detail comes from.
 */
package com.pridavik.lst.client;

public class WLP10LocationResponse extends Response
{
	public WLP10LocationResponse(WLP10Position[] wLI10Position, int resultCode, String resultDetail)
	{
		super(resultCode, resultDetail);
		this.wLI10Position= wLI10Position;

	}

	public WLP10LocationResponse(WLP10Position[] wLI10Position, int resultCode)
	{
		// The detail comes from setDefaultDetail, so a location code such as 6003 leaves it null.
		super(resultCode);
		this.wLI10Position = wLI10Position;
	}

	public WLP10LocationResponse(WLP10Position[] wLI10Position)
	{
		// No code is given, so the code stays UNDEFINED and the detail stays "".
		this.wLI10Position = wLI10Position;
	}

	public WLP10LocationResponse()
	{
	}


	/**
	 * @return WLP10Position[]
	 */
	public WLP10Position[] getWLP10Position()
	{
		return wLI10Position;
	}

	private WLP10Position[] wLI10Position = null;

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("Response Code: " + getResponseCode() + "\n");
		buffer.append("Response detail: " + getResponseDetail()+ "\n");

		// A null array prints "WLP10Position: null". An empty array prints nothing after the
		// detail.
		if(wLI10Position != null)
		{
			for(int i=0; i< wLI10Position.length; ++i)
			{
				buffer.append("WLP10Position[" + i + "]: " + wLI10Position[i] + "\n");
			}
		}
		else
			buffer.append("WLP10Position: null");
		return buffer.toString();
	}
}
