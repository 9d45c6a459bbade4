package electric.soap;

import electric.util.Context;

/**
 * Sees, and may change, a SOAP message on its way in or out. Interceptors are registered under
 * the properties inboundSoapRequestInterceptor, outboundSoapResponseInterceptor,
 * outboundSoapRequestInterceptor and inboundSoapResponseInterceptor of the application or
 * service context.
 */
public interface ISOAPInterceptor
{
	/**
	 * May change the message in place; for example, it may remove a header entry it has handled.
	 */
	void intercept( SOAPMessage message, Context context );
}
