package electric.directory;

/**
 * Thrown when a directory cannot be read.
 */

public class DirectoryException extends Exception
{
	public DirectoryException( String message )
	{
		super( message );
	}
}
