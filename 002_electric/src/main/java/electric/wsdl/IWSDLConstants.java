package electric.wsdl;

/**
 * Marks the classes that read, write or publish WSDL.
 */
public interface IWSDLConstants
{
}
