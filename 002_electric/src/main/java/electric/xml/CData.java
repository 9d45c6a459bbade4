package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.CDATASection;

/**
 * A CData is a convenience class used for creating textual strings which are not parsed
 * beyond determining its terminal condition. All characters up until the terminating
 * string "]]>" pattern are used as data. 
 *
 */
public final class CData extends Text implements CDATASection
{
	static final String START = "<![CDATA[";
	static final String STOP = "]]>";

	/** 
	 * creates a CData with the given starting data
	 */
	public CData( String string )
	{
		super( string );
	}

	public CData( CData cdata )
	{
		super( cdata );
	}
	
	/**
	 * creates a CData instance from a Lex stream positioned at the start of the 
	 * cdata block.
	 */
	CData( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		lex.skip( START.length() );
		// The pattern read includes the terminating "]]>", which is removed on the next line.
		String content = lex.readToPattern( STOP, 6 );
		string = content.substring( 0, content.length() - STOP.length() );
	}

	/**
	 * returns a copy of this CData
	 */
	public Object clone()
	{
		return new CData( this );
	}

	/**
	 * writes out this CData with the specified indent
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		// CDATA content is written as is, with no escaping; content containing "]]>" would end the
		// section early.
		indent( writer, indent );
		writer.write( START );
		writer.write( string );
		writer.write( STOP );
	}

	// ---- DOM Methods ----

	/**
	 * a short indicating the nature of this node
	 */
	public short getNodeType()
	{
		return Node.CDATA_SECTION_NODE;
	}

	/**
	 * the name of this node
	 */
	public String getNodeName()
	{
		return "#cdata-section";
	}
}
