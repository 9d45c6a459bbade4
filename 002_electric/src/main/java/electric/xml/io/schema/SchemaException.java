package electric.xml.io.schema;

import java.io.IOException;

/**
 * Thrown when a type cannot be found, made or described in XML schema.
 */
public class SchemaException extends IOException
{
	/**
	 * An IOException, so schema failures pass through the IOException signatures of readers and
	 * writers.
	 */
	public SchemaException( String message )
	{
		super( message );
	}
}
