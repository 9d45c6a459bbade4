package electric.soap;

/**
 * A published object that handles whole SOAP messages itself, instead of having the request
 * turned into a method call.
 */
public interface ISOAPHandler
{
	/**
	 * returns the response to the request, which may be a fault
	 */
	SOAPMessage handle( SOAPMessage request );
}
