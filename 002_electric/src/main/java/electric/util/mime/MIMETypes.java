/*
 * Keeps one process-wide table mapping file extensions to MIME types; an unmapped extension falls
 * back to text/plain.
 */
package electric.util.mime;

import java.util.Hashtable;

public final class MIMETypes
{
	private final static String DEFAULT_MIME_TYPE = "text/plain";
	private final static String TEXT_XML = "text/xml";

	private static Hashtable mimeTypes = new Hashtable();

	public static void addMimeType( String extension, String mimeType )
	{
		mimeTypes.put( extension, mimeType );
	}

	public static void removeMimeType( String extension )
	{
		mimeTypes.remove( extension );
	}

	public static String getMimeType( String extension )
	{
		String mimeType = (String) mimeTypes.get( extension );
		return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
	}

	public static Hashtable getMimeTypes()
	{
		// Returns the live table, so changes made through it affect every caller.
		return mimeTypes;
	}
}
