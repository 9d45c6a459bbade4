/*
 * Builds template SOAP envelopes and a namespace prefix table once, when the class loads. For each
 * schema that SchemaProperties.getXSDS lists, one encoded and one literal envelope are stored
 * under that schema namespace. The newEncodedEnvelope and newLiteralEnvelope methods look up a
 * template and pass it to a new Document. The prefix table binds xsi, xsd, soap, soapenc and tme;
 * newOptimizedEnvelope and getParseContext both use it.
 */
package electric.soap;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaProperties;

import java.util.Hashtable;

public class SOAPEnvelopes implements ISOAPConstants, ISchemaConstants
{
	private static final Hashtable encodedEnvelopes = new Hashtable();
	private static final Hashtable literalEnvelopes = new Hashtable();
	private static final Hashtable parseContext     = new Hashtable();
	
	/**
	 * The tables are declared above this block, so they already exist when it fills them.
	 */
	static
	{
    	initEnvelopes();
    	initParseContext();
	}
	
	public static Document newOptimizedEnvelope()
	{
		return new Document( parseContext );
	}
	
	public static Document newEncodedEnvelope(String xsd)
	{
		// Null falls back to the default schema. An xsd that getXSDS did not list has no entry in
		// the table, so get returns null.
		if ( xsd == null )
		{
			xsd = SchemaProperties.getDefaultSchema();
		}
		
		return new Document( (Document)encodedEnvelopes.get( xsd ) );
	}
	
	public static Document newLiteralEnvelope(String xsd)
	{
		if ( xsd == null )
		{
			xsd = SchemaProperties.getDefaultSchema();
		}
		
		return new Document( (Document)literalEnvelopes.get( xsd ) );
	}
	
	private static void initEnvelopes()
	{
		String[] xsds = SchemaProperties.getXSDS();
		
		for ( int i=0; i<xsds.length; i++ )
		{
        	encodedEnvelopes.put( xsds[ i ],getEncodedEnvelope( xsds[ i ] ));
 	       	literalEnvelopes.put( xsds[ i ],getLiteralEnvelope( xsds[ i ] ));
		}
    }
	
	private static Document getEncodedEnvelope(String xsd)
	{
    	Document document = new Document();
     	document.addChild( new XMLDecl( Document.DECLARATION ) );
     	Element  root = document.newRoot();
     	// The xsi namespace is the xsd namespace with "-instance" appended, so an xsd of X gives
     	// an xsi of X-instance.
     	root.setNamespace( "xsi",    xsd + "-instance" );
     	root.setNamespace( "xsd",    xsd );
     	root.setNamespace( "soap",   "http://schemas.xmlsoap.org/soap/envelope/" );
     	root.setNamespace( "soapenc","http://schemas.xmlsoap.org/soap/encoding/" );
     	// Only the encoded template declares soapenc and the encodingStyle attribute, which is how
     	// it differs from the literal one.
     	root.setAttribute( "soap", "encodingStyle",   "http://schemas.xmlsoap.org/soap/encoding/" );
     	root.setName( "soap", "Envelope" );
     	root.addElement( "soap", "Body" );
     		
		return document;
	}
	
	private static Document getLiteralEnvelope(String xsd)
	{
    	Document document = new Document();
     	document.addChild( new XMLDecl( Document.DECLARATION ) );
     	Element  root = document.newRoot();
     	root.setNamespace( "xsi", xsd + "-instance" );
     	root.setNamespace( "xsd", xsd );
     	root.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
     	root.setName( "soap", "Envelope" );
     	root.addElement( "soap", "Body" );
     		
		return document;
	}

	/**
	 * set up parse context for soap
	 */
	
	private static void initParseContext()
	{
		// These entries are fixed to the default schema when the class loads. getParseContext
		// returns this same shared table, so any change made to it affects every later optimized
		// envelope.
		parseContext.put( "xsi", SchemaProperties.getDefaultSchema()  + "-instance" );
      	parseContext.put( "xsd", SchemaProperties.getDefaultSchema() );
		parseContext.put( "soap","http://schemas.xmlsoap.org/soap/envelope/" );
		parseContext.put( "soapenc","http://schemas.xmlsoap.org/soap/encoding/" );
		parseContext.put( "tme", SchemaProperties.getTmeNamespace() );
	}
	
	/**
	 * return the context for parsing an envelope
	 */
	
	public static Hashtable getParseContext()
	{
		return parseContext;
	}
}
