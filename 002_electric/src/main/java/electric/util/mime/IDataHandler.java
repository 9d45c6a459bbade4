package electric.util.mime;

import electric.util.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decides where the content of a MIME part is kept while a message is read,
 * for example in a file. MIMEData looks a handler up in the Context under
 * "<content type> dataHandler", then "*&#47;* dataHandler", and otherwise uses
 * a FileDataHandler.
 */

public interface IDataHandler
{
	/**
	 * Reads the content of one part from the input. With a content length of
	 * -1 the content runs up to the boundary, which is consumed too, or to the
	 * end of the input when the boundary is null.
	 */
	void readContent( InputStream input, int contentLength, String contentLocation, String boundary, Context context ) throws IOException;

	/**
	 * Returns a new stream over the content that was read.
	 */
	InputStream getInputStream();

	/**
	 * Frees what holds the content; returns false if that failed.
	 */
	boolean dispose() throws IOException;
}
