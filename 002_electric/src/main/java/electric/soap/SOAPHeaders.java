package electric.soap;

import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaProperties;

/**
 * Checks the header entries of a SOAP message. An entry marked mustUnderstand="1" that is not
 * one of the platform's own (tme namespace) is refused with a MustUnderstand fault. An
 * interceptor that handles such an entry removes it from the message before the check.
 */
final class SOAPHeaders
{
	private static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	static void checkHeaders( SOAPMessage message, Context context ) throws SOAPException
	{
		for ( Elements headers = message.getHeaderElements(); headers.hasMoreElements(); )
		{
			Element header = headers.next();

			// Only an exact "1" in the envelope namespace marks an entry as required. The first
			// required entry outside the tme namespace ends the check with a fault.
			if ( "1".equals( header.getAttributeValue( ENVELOPE_NAMESPACE, "mustUnderstand" ) ) && !SchemaProperties.getTmeNamespace().equals( header.getNamespace() ) )
				throw new SOAPException( "header "+header.getName()+" was not understood", SOAPException.MUST_UNDERSTAND );
		}
	}
}
