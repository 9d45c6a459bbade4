package electric.soap;

import electric.soap.wsdl.SOAPOperation;

/**
 * An operation together with the arguments read from a request for it.
 */
final class OperationWithArgs
{
	/**
	 * The args are ordered like the operation's parameters.
	 */
	SOAPOperation operation;
	Object[] args;

	OperationWithArgs( SOAPOperation operation, Object[] args )
	{
		this.operation = operation;
		this.args = args;
	}
}
