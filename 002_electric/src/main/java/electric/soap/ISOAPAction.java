package electric.soap;

import electric.soap.wsdl.SOAPOperation;

/**
 * Supplies the SOAPAction of an operation when its WSDL is generated. An instance is given under
 * the "soapAction" property of the context a service is published with.
 */
public interface ISOAPAction
{
	/**
	 * Returns the value written as the operation's SOAPAction in the WSDL.
	 */
	String getSOAPAction( SOAPOperation operation );
}
