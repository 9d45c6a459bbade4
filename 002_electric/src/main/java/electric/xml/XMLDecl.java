package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

/**
 * An XMLDecl is the XML declaration at the start of a document, which gives
 * the XML version and the encoding of the document.
 *
 */
public final class XMLDecl extends Child
{
	static final String START = "<?xml ";
	static final String STOP = "?>";

	private String version;
	private String encoding;
	private String standalone;

	/**
	 * creates an XMLDecl from the text of a declaration, such as Document.DECLARATION
	 */
	public XMLDecl( String declaration )
	{
		parse( declaration );
	}

	/**
	 * creates an XMLDecl with the given version and encoding
	 */
	public XMLDecl( String version, String encoding )
	{
		this.version = version;
		this.encoding = encoding;
	}

	/**
	 * creates an XMLDecl that is a copy of the given declaration
	 */
	public XMLDecl( XMLDecl decl )
	{
		version = decl.version;
		encoding = decl.encoding;
		standalone = decl.standalone;
	}

	/**
	 * creates an XMLDecl from a Lex stream positioned at the start of the declaration
	 * and adds it to the specified Parent
	 */
	XMLDecl( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		// Skips the "<?xml " start, so parse sees only the pseudo attributes up to the closing
		// "?>".
		lex.skip( START.length() );
		parse( lex.readToPattern( STOP, 2 ) );
	}

	/**
	 * returns a copy of this XMLDecl
	 */
	public Object clone()
	{
		return new XMLDecl( this );
	}

	/**
	 * returns the XML version
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * returns the encoding, or null if none was given
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * sets the encoding
	 */
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}

	/**
	 * writes out this XMLDecl with the specified indent
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		indent( writer, indent );
		writer.write( "<?xml version='" + version + "'" );
		if ( encoding != null )
		{
			writer.write( " encoding='" + encoding + "'" );
		}
		if ( standalone != null )
		{
			writer.write( " standalone='" + standalone + "'" );
		}
		writer.write( STOP );
	}

	// reads the pseudo attributes of the declaration text
	private void parse( String text )
	{
		version = getValue( text, "version" );
		encoding = getValue( text, "encoding" );
		standalone = getValue( text, "standalone" );
		if ( version == null )
		{
			// A declaration without a version is given 1.0, so a parsed declaration always has one
			// to write.
			version = "1.0";
		}
	}

	// returns the quoted value that follows name= in the text, or null
	private static String getValue( String text, String name )
	{
		// The first place the name occurs in the text is taken, wherever it stands.
		int start = text.indexOf( name );
		if ( start == -1 )
		{
			return null;
		}
		// With no '=' after the name, indexOf gives -1 and start becomes 0, which the check below
		// turns into null.
		start = text.indexOf( '=', start ) + 1;
		while ( start > 0 && start < text.length() && Character.isWhitespace( text.charAt( start ) ) )
		{
			start++;
		}
		if ( start <= 0 || start >= text.length() )
		{
			return null;
		}
		// The first character after '=' is taken as the quote, and the value runs to its next
		// occurrence. For encoding='UTF-8' this gives UTF-8; with no closing quote the result is
		// null.
		int end = text.indexOf( text.charAt( start ), start + 1 );
		return end == -1 ? null : text.substring( start + 1, end );
	}

	// ---- DOM Methods ----

	public String getNodeName()
	{
		return "xml";
	}
}
