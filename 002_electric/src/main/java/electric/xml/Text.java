package electric.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.DOMException;

/**
 * A Text holds the character data of an Element. The characters &lt; &gt; &amp;
 * &quot; and &apos; are written out as entities.
 *
 */
public class Text extends Child implements org.w3c.dom.Text
{
	String string;

	/**
	 * creates a Text with the given string
	 */
	public Text( String string )
	{
		this.string = string;
	}

	/**
	 * creates a Text that is a copy of the given text
	 */
	public Text( Text text )
	{
		string = text.string;
	}

	/**
	 * creates an empty Text and adds it to the specified Parent
	 */
	Text( Parent parent )
	{
		super( parent );
	}

	/**
	 * returns a copy of this Text
	 */
	public Object clone()
	{
		return new Text( this );
	}

	/**
	 * writes out this Text with the specified indent, escaping the special characters
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		indent( writer, indent );
		writeWithSubstitution( writer, string );
	}

	/**
	 * writes the string to the writer, replacing &lt; &gt; &amp; &quot; and &apos; by their entities
	 */
	public static void writeWithSubstitution( Writer writer, String string ) throws IOException
	{
		// Quotes and apostrophes are escaped too, so the same output can stand inside an attribute
		// value as well as in content.
		int length = string.length();
		for ( int i = 0; i < length; i++ )
		{
			char c = string.charAt( i );
			switch ( c )
			{
				case '<' : writer.write( "&lt;" ); break;
				case '>' : writer.write( "&gt;" ); break;
				case '&' : writer.write( "&amp;" ); break;
				case '"' : writer.write( "&quot;" ); break;
				case '\'' : writer.write( "&apos;" ); break;
				default : writer.write( c );
			}
		}
	}

	// ---- DOM Methods ----

	public short getNodeType()
	{
		return Node.TEXT_NODE;
	}

	public String getNodeName()
	{
		return "#text";
	}

	public String getNodeValue()
	{
		return string;
	}

	public void setNodeValue( String nodeValue )
	{
		string = nodeValue;
	}

	public String getData()
	{
		return string;
	}

	public void setData( String data )
	{
		string = data;
	}

	public int getLength()
	{
		return string.length();
	}

	public String substringData( int offset, int count )
	{
		// The end is clipped to the length, so a count past the end reads to the end of the
		// string. A negative offset or one past the end still throws
		// StringIndexOutOfBoundsException.
		return string.substring( offset, Math.min( offset + count, string.length() ) );
	}

	public void appendData( String data )
	{
		string += data;
	}

	public void insertData( int offset, String data )
	{
		string = string.substring( 0, offset ) + data + string.substring( offset );
	}

	public void deleteData( int offset, int count )
	{
		// The end is clipped here as in substringData, so a count past the end deletes the rest of
		// the string.
		string = string.substring( 0, offset ) + string.substring( Math.min( offset + count, string.length() ) );
	}

	public void replaceData( int offset, int count, String data )
	{
		// The delete comes first, so the insert lands at offset in the shortened string.
		deleteData( offset, count );
		insertData( offset, data );
	}

	public org.w3c.dom.Text splitText( int offset )
	{
		Text text = new Text( string.substring( offset ) );
		string = string.substring( 0, offset );
		// A Text with no parent only splits its own string. The tail is returned without a place
		// in any tree.
		if ( parent != null )
		{
			setNextSiblingChild( text );
		}
		return text;
	}

	public boolean isElementContentWhitespace()
	{
		// Empty text also counts, and so do spaces, tabs, line ends and other control characters,
		// since trim removes every character up to ' '.
		return string.trim().length() == 0;
	}

	public String getWholeText()
	{
		// This is only this node's string; adjacent Text siblings are not joined to it.
		return string;
	}

	public org.w3c.dom.Text replaceWholeText( String content ) throws DOMException
	{
		string = content;
		return this;
	}
}
