/*
 * Implements the SAX content, DTD and error handler interfaces with empty methods, so every parse
 * event, declaration and problem report passed to it is dropped. Because nothing is stored, one
 * instance holds no state and can stand in for all three handler roles at once.
 */
package electric.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A SAXSink is the handler that ignores every event. SAXParser uses it when no content,
 * DTD or error handler was set.
 */

public final class SAXSink implements ContentHandler, DTDHandler, ErrorHandler
{
	// ********** ContentHandler **********

	public void setDocumentLocator( Locator locator )
	{
	}

	public void startDocument()
	{
	}

	public void endDocument()
	{
	}

	public void startPrefixMapping( String prefix, String uri )
	{
	}

	public void endPrefixMapping( String prefix )
	{
	}

	/**
	 * The attributes are neither read nor kept after the call returns.
	 */
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
	}

	public void endElement( String uri, String localName, String qName )
	{
	}

	/**
	 * The chars array is never read, so the start and length values need no range checking here.
	 */
	public void characters( char[] chars, int start, int length )
	{
	}

	public void ignorableWhitespace( char[] chars, int start, int length )
	{
	}

	public void processingInstruction( String target, String data )
	{
	}

	public void skippedEntity( String name )
	{
	}

	// ********** DTDHandler **********

	public void notationDecl( String name, String publicId, String systemId )
	{
	}

	public void unparsedEntityDecl( String name, String publicId, String systemId, String notationName )
	{
	}

	// ********** ErrorHandler **********

	public void warning( SAXParseException exception )
	{
	}

	public void error( SAXParseException exception )
	{
	}

	/**
	 * Nothing is thrown, so a fatal error reported here raises no exception from this handler.
	 */
	public void fatalError( SAXParseException exception )
	{
	}
}
