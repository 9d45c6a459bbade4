package com.pridavik.lst.client;

/**
 * <code>WLILocation</code> is WLS postitioning API
 *
 */


public interface WLILocation
{
	/**
	 * return position for given loctation request
	 * @param clientId
	 * @param clientPwd
	 * @param request
	 * @return WLP10LocationResponse
	 * @see com.pridavik.lst.client.WLP10LocationResponse
	 * @see com.pridavik.lst.client.WLP10LocationRequest
	 */
	public abstract  WLP10LocationResponse getLocation(String clientId, String clientPwd, WLP10LocationRequest request);

	/**
	 * return position for given loctation request
	 * @param request
	 * @return MLP300LocationResponse
	 * @see com.pridavik.lst.client.MLP300LocationRequest
	 * @see com.pridavik.lst.client.MLP300LocationResponse
	 */
	public abstract  MLP300LocationResponse getLocation(MLP300LocationRequest request);
}
