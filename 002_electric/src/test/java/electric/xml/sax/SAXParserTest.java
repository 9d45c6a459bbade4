/*
 * Feeds one string through SAXParser to a handler that appends every start tag, end tag and text
 * chunk to a single buffer, then compares the buffer with one expected string.
 */
package electric.xml.sax;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX parser reports a small document's elements, namespaces, attributes and text
 * to a ContentHandler.
 */
public class SAXParserTest
{
	@Test
	public void reportsElementsAttributesAndText() throws Exception
	{
		final StringBuffer events = new StringBuffer();
		DefaultHandler handler = new DefaultHandler()
		{
			public void startElement( String uri, String localName, String qName, Attributes attributes )
			{
				events.append( "<{" ).append( uri ).append( '}' ).append( localName );
				for ( int i = 0; i < attributes.getLength(); i++ )
					events.append( " {" ).append( attributes.getURI( i ) ).append( '}' ).append( attributes.getLocalName( i ) ).append( '=' ).append( attributes.getValue( i ) );
				events.append( '>' );
			}

			public void endElement( String uri, String localName, String qName )
			{
				events.append( "</" ).append( localName ).append( '>' );
			}

			public void characters( char[] chars, int start, int length )
			{
				// Each characters call is bracketed on its own, so [a & b][<z>] shows the decoded
				// text and the CDATA section arriving as two chunks.
				events.append( '[' ).append( chars, start, length ).append( ']' );
			}
		};

		String xml = "<?xml version='1.0'?>\n<!DOCTYPE r [ <!ENTITY e 'x>y'> ]>\n"
			+ "<r xmlns='urn:d' p:id='7' xmlns:p='urn:p'><p:c>a &amp; b<![CDATA[<z>]]></p:c><e x=\"&lt;\"/></r>\n";
		SAXParser parser = new SAXParser();
		parser.setContentHandler( handler );
		parser.parse( new InputSource( new StringReader( xml ) ) );

		// Unprefixed attribute x gets an empty URI while element e takes the default urn:d, and
		// p:id resolves to urn:p although xmlns:p is declared after it.
		assertEquals( "<{urn:d}r {urn:p}id=7><{urn:p}c>[a & b][<z>]</c><{urn:d}e {}x=<></e></r>", events.toString() );
	}
}
