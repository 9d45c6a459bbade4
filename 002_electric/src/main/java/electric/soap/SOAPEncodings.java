package electric.soap;

import electric.util.encoding.Encodings;
import electric.xml.Document;
import electric.xml.XMLDecl;

public class SOAPEncodings
{
	private static String xmlEncoding = null;
	
	private static boolean useSystemDefaultEncoding = false;
	

	/**
	 * set the default xml encoding
	 */
	
	public static void setDefaultEncoding(String encoding)
	{
		xmlEncoding = encoding;
	}
	
	/**
	 * return the default xml encoding
	 */
	
	public static String getDefaultEncoding()
	{
		return xmlEncoding;
	}
	
	/**
	 * indicate if system default xml encoding should be used when one has not been explicitly set
	 */
	
	public static void setUseSystemDefaultEncoding(boolean use)
	{
		useSystemDefaultEncoding = use;
	}
	
	/**
	 * returns true if system default xml encoding will be used
	 */
	
	public static boolean getUseSystemDefaultEncoding()
	{
		return useSystemDefaultEncoding;
	}
	
	/**
	 * set the encoding for the specified message
	 */
		
	static void setEncoding(SOAPMessage message)
	{

		/* xmlEncoding is cached a private class static to resolve encoding as efficiently as
		 * possible
		 */
		
		if ( xmlEncoding == null && useSystemDefaultEncoding == true )
		{
			// The system encoding is looked up once and stored in xmlEncoding. Later calls, and
			// getDefaultEncoding, return it even if useSystemDefaultEncoding is switched off
			// afterwards.
			xmlEncoding = Encodings.getXMLSystemEncoding();
		}
		
		if ( xmlEncoding == null )
		{
			// With no encoding the document is left untouched.
			return;
		}
    	    
	    Document document = message.getDocument();
	    
	    if ( message.isOptimized() || document.getXMLDecl() == null )
		{
		    // An optimized message, or one without a declaration, gets a declaration added before
		    // its encoding is set.
		    document.addChild( new XMLDecl( Document.DECLARATION ) );
		}
		
        document.getXMLDecl().setEncoding( xmlEncoding );
    }
}
