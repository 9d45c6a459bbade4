package electric.xml.io.mime;

import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * The type of a MIME attachment (MIMEData). The element of a part holds only an href to the
 * content id of the attachment, which travels in a MIME part of its own.
 */
public final class MIMEType extends Type
{
	public MIMEType()
	{
	}

	public boolean isStandard()
	{
		return true;
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Only the attachment's generated id is written. The content is not part of this element.
		writer.writeAttribute( "href", ((MIMEData)object).generateId() );
	}

	/**
	 * The attachments of a message are registered as properties of the reader under the href
	 * that points to them.
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		String href = reader.readAttributeValue( "href" );
		// Without an href the value stays unset. An href with no property registered under it sets
		// null.
		if ( href != null )
			value.setObject( reader.getProperty( href ) );
	}
}
