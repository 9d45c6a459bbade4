package electric.wsdl.tools;

/**
 * Told of each file that WSDL2Java writes.
 */
public interface IFileListener
{
	/**
	 * called after the file with the given name was written to the directory
	 */
	void written( String fileName, String dir );
}
