/*
 * Keeps an ordered list of Description entries that grows and shrinks by replacing the array
 * through ArrayUtil. Entries come from description elements, from a single Description or from
 * addDescription, and write turns each back into a description child with its xml:lang.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IWriter;

/**
 * The description elements of an entry, in order. write adds one description child per entry
 * to the writer's current element.
 */
public final class Descriptions
{
	/**
	 * Starting with an empty array lets every method loop over it without a null check.
	 */
	private Description[] descriptions = new Description[ 0 ];

	public Descriptions()
	{
	}

	public Descriptions( Description description )
	{
		addDescription( description );
	}

	/**
	 * reads the given description elements, keeping their xml:lang
	 */
	public Descriptions( Elements elements )
	{
		while ( elements.hasMoreElements() )
		{
			Element element = elements.next();
			// The xml:lang value is kept as it stands, so a read and a write keep the language of
			// each element.
			addDescription( new Description( element.getAttributeValue( "xml:lang" ), element.getTextString() ) );
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer( "Descriptions( " );

		for ( int i = 0; i < descriptions.length; i++ )
			buffer.append( i == 0 ? "" : ", " ).append( descriptions[ i ] );

		return buffer.append( " )" ).toString();
	}

	public boolean equals( Object object )
	{
		return object instanceof Descriptions && ArrayUtil.equals( descriptions, ((Descriptions)object).descriptions );
	}

	public int hashCode()
	{
		// Only the count is hashed, so any two lists of the same size share a hash.
		return descriptions.length;
	}

	public void addDescription( Description description )
	{
		// Each call appends at the end with no duplicate check, keeping the order entries were
		// added in.
		descriptions = (Description[])ArrayUtil.addElement( descriptions, description );
	}

	/**
	 * removes the descriptions in the given language
	 */
	public void removeDescription( String lang )
	{
		// Walking from the end means removing index i never shifts an entry still to be checked;
		// for [en, fr, en], removing "en" drops index 2 and then index 0, leaving [fr].
		for ( int i = descriptions.length - 1; i >= 0; i-- )
			if ( ArrayUtil.equals( lang, descriptions[ i ].getLang() ) )
				descriptions = (Description[])ArrayUtil.removeElementAt( descriptions, i );
	}

	public Description[] getDescriptions()
	{
		// The array itself is returned.
		return descriptions;
	}

	public int size()
	{
		return descriptions.length;
	}

	public void write( IWriter writer )
	{
		for ( int i = 0; i < descriptions.length; i++ )
		{
			IWriter descriptionWriter = writer.writeElement( "description" );

			// A description without a language gets no xml:lang attribute at all.
			if ( descriptions[ i ].getLang() != null )
				descriptionWriter.writeAttribute( "xml:lang", descriptions[ i ].getLang() );

			descriptionWriter.writeString( descriptions[ i ].getText() );
		}
	}
}
