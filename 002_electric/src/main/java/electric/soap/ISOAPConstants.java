package electric.soap;

import electric.util.log.Log;

/**
 * Constants shared by the classes that send, receive and describe SOAP messages.
 */
public interface ISOAPConstants
{
	/**
	 * the log code under which SOAP requests and responses are logged
	 */
	long SOAP_EVENT = Log.getCode( "SOAP" );
}
