package com.pridavik.lst.client;

/**
 * <code>WMIMessaging</code> is WMS Messaging API
 *
 */

public interface WMIMessaging
{
	/**
	 * sends SMS message
	 * @param clientId
	 * @param clientPwd
	 * @param request
	 * @return WMP10MessagingResponse
	 * @see com.pridavik.lst.client.WMP10MessagingResponse
	 * @see com.pridavik.lst.client.WMP10SmsRequest
	 */
	public WMP10MessagingResponse sendSmsMessage(String clientId,
												 String clientPwd,
												 WMP10SmsRequest request);
	/**
	 * sends WAP message
	 * @param clientId
	 * @param clientPwd
	 * @param request
	 * @return WMP10MessagingResponse
	 * @see com.pridavik.lst.client.WMP10MessagingResponse
	 * @see com.pridavik.lst.client.WMP10WapRequest
	 */
	public WMP10MessagingResponse sendWapMessage(String clientId,
												 String clientPwd,
												 WMP10WapRequest request);
}
