package electric.util.encoding;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps the encoding names used in XML declarations to Java charset names and
 * back. Java knows most XML (IANA) names itself; addBidirectionalEncoding
 * adds or overrides a pair. Names are matched without regard to case.
 */

public final class Encodings
{
	/**
	 * XML's default encoding, used when a document names none.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Keys are upper-cased names, so lookups ignore case; the values keep the case they were
	 * given.
	 */
	private static final Hashtable xmlToJava = new Hashtable();
	private static final Hashtable javaToXML = new Hashtable();

	/**
	 * Returns the Java name of the XML encoding; UTF-8 for null, and the name
	 * itself when no other is known.
	 */
	public static String getJavaEncoding( String xmlEncoding )
	{
		if ( xmlEncoding == null )
			return DEFAULT_ENCODING;

		// Unknown names pass through unchanged, since Java knows most XML names itself.
		String javaEncoding = (String) xmlToJava.get( xmlEncoding.toUpperCase() );
		return ( javaEncoding == null ) ? xmlEncoding : javaEncoding;
	}

	/**
	 * Returns the XML name of this JVM's default encoding.
	 */
	public static String getXMLSystemEncoding()
	{
		String javaEncoding = Charset.defaultCharset().name();
		// The charset's canonical name, such as "windows-1252", is upper-cased for the lookup.
		String xmlEncoding = (String) javaToXML.get( javaEncoding.toUpperCase() );
		return ( xmlEncoding == null ) ? javaEncoding : xmlEncoding;
	}

	/**
	 * Checks the encodings an operator suggests and returns those this JVM
	 * cannot use.
	 */
	public static String[] initSuggestedEncodings( String[] xmlEncodings )
	{
		Vector unsupported = new Vector();
		// Each name is mapped first, so a name Java knows only through an added pair counts as
		// supported.
		for ( int i = 0; i < xmlEncodings.length; i++ )
			if ( !isSupported( getJavaEncoding( xmlEncodings[ i ] ) ) )
				unsupported.addElement( xmlEncodings[ i ] );

		String[] result = new String[ unsupported.size() ];
		unsupported.copyInto( result );
		return result;
	}

	/**
	 * Maps the XML name to the Java name and the Java name back to the XML name.
	 */
	public static void addBidirectionalEncoding( String xmlEncoding, String javaEncoding )
	{
		xmlToJava.put( xmlEncoding.toUpperCase(), javaEncoding );
		javaToXML.put( javaEncoding.toUpperCase(), xmlEncoding );
	}

	private static boolean isSupported( String javaEncoding )
	{
		try
		{
			// An illegal name makes isSupported throw IllegalCharsetNameException, an
			// IllegalArgumentException, and such a name counts as unsupported.
			return Charset.isSupported( javaEncoding );
		}
		catch ( IllegalArgumentException e )
		{
			return false;
		}
	}
}
