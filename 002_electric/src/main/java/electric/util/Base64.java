package electric.util;

/**
 * Base64 encoding and decoding of byte arrays, as used by HTTP Basic
 * authentication and by serialized objects in XML.
 */

public final class Base64
{
	/**
	 * Returns the Base64 text of the bytes, on one line.
	 */
	public static String toBase64( byte[] bytes )
	{
		// encodeToString never inserts line breaks, however long the input is.
		return java.util.Base64.getEncoder().encodeToString( bytes );
	}

	/**
	 * Returns the bytes of Base64 text. Line breaks and other characters
	 * outside the Base64 alphabet, as found in XML text, are skipped.
	 */
	public static byte[] fromBase64( String text )
	{
		// The MIME decoder skips characters outside the alphabet, so wrapped text decodes; the
		// basic decoder would throw on them.
		return java.util.Base64.getMimeDecoder().decode( text );
	}
}
