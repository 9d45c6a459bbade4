package electric.util.html;

import java.util.Vector;

/**
 * Builds a small piece of HTML: a list whose items hold text and links.
 * Each call returns the element it made, so calls can be chained, as in
 * html.item().link( url ).text( "name" ). Text and attribute values are escaped.
 */

public final class HTML
{
	private final String tag;
	private final String attributes;
	/**
	 * Holds already escaped Strings and child elements, written in the order they were added.
	 */
	private final Vector children = new Vector();

	/**
	 * Makes an empty list.
	 */
	public HTML()
	{
		this( "ul", "" );
	}

	private HTML( String tag, String attributes )
	{
		this.tag = tag;
		this.attributes = attributes;
	}

	/**
	 * Adds a list item and returns it.
	 */
	public HTML item()
	{
		return add( new HTML( "li", "" ) );
	}

	/**
	 * Adds a link to the given URL and returns it; its text is added to it.
	 */
	public HTML link( String url )
	{
		// Returns the link, not this element, so a text() call after it lands inside the a tag.
		return add( new HTML( "a", " href=\"" + escape( url ) + "\"" ) );
	}

	/**
	 * Adds text and returns this element.
	 */
	public HTML text( String text )
	{
		// Escaped when added, so write appends Strings as they are.
		children.addElement( escape( text ) );
		return this;
	}

	public String asString()
	{
		StringBuffer buffer = new StringBuffer();
		write( buffer );
		return buffer.toString();
	}

	private HTML add( HTML child )
	{
		children.addElement( child );
		return child;
	}

	private void write( StringBuffer buffer )
	{
		buffer.append( '<' ).append( tag ).append( attributes ).append( '>' );
		for ( int i = 0; i < children.size(); i++ )
		{
			Object child = children.elementAt( i );
			if ( child instanceof HTML )
				((HTML) child).write( buffer );
			else
				buffer.append( child );
		}

		buffer.append( "</" ).append( tag ).append( '>' );
		// A newline after each item and after the list puts one item on each line; links stay
		// inline.
		if ( tag.equals( "li" ) || tag.equals( "ul" ) )
			buffer.append( '\n' );
	}

	/**
	 * returns the text with &lt; &gt; &amp; and &quot; replaced by their entities
	 */
	public static String escape( String text )
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			switch ( c )
			{
				case '<': buffer.append( "&lt;" ); break;
				case '>': buffer.append( "&gt;" ); break;
				case '&': buffer.append( "&amp;" ); break;
				// The quote is escaped because attribute values are written inside double quotes.
				case '"': buffer.append( "&quot;" ); break;
				default: buffer.append( c );
			}
		}

		return buffer.toString();
	}
}
