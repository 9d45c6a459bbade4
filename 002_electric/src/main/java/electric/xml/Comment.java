package electric.xml;

import electric.util.Lex;

import java.io.IOException;
import java.io.Writer;

/**
 * A Comment holds the text of an XML comment.
 *
 */
public final class Comment extends Child
{
	static final String START = "<!--";
	static final String STOP = "-->";

	private String string;

	/**
	 * creates a Comment with the given text
	 */
	public Comment( String string )
	{
		this.string = string;
	}

	/**
	 * creates a Comment that is a copy of the given comment
	 */
	public Comment( Comment comment )
	{
		string = comment.string;
	}

	/**
	 * creates a Comment from a Lex stream positioned at the start of the comment
	 * and adds it to the specified Parent
	 */
	Comment( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		// Skips "<!--", so the text starts right after it.
		lex.skip( START.length() );
		// The stop pattern is consumed, because the parse loops go on right after a comment.
		string = lex.readToPattern( STOP, 2 );
	}

	/**
	 * returns a copy of this Comment
	 */
	public Object clone()
	{
		return new Comment( this );
	}

	/**
	 * writes out this Comment with the specified indent
	 */
	public void write( Writer writer, int indent, INodeSelector selector, int nodeTypes ) throws IOException
	{
		indent( writer, indent );
		writer.write( START );
		writer.write( string );
		writer.write( STOP );
	}

	// ---- DOM Methods ----

	public short getNodeType()
	{
		return Node.COMMENT_NODE;
	}

	public String getNodeName()
	{
		return "#comment";
	}

	public String getNodeValue()
	{
		return string;
	}

	public void setNodeValue( String nodeValue )
	{
		string = nodeValue;
	}
}
