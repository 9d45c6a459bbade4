package electric.uddi;

import electric.util.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A summary of a tModel, as found by find_tModel or listed by get_registeredInfo: its key and
 * its name. Written as a tModelInfo element.
 */
public final class TModelInfo implements ISerializable, INamed
{
	/**
	 * The key starts empty rather than null, so a summary built with the default constructor
	 * writes an empty attribute.
	 */
	private String tModelKey = "";
	private String name;

	public TModelInfo()
	{
	}

	/**
	 * Builds a summary of the given tModel
	 */
	public TModelInfo( TModel tModel )
	{
		tModelKey = tModel.getTModelKey();
		name = tModel.getName();
	}

	/**
	 * There is no equals override, so two summaries of one tModel compare unequal.
	 */
	public String toString()
	{
		return "TModelInfo( tModelKey: " + tModelKey + ", name: " + name + " )";
	}

	public String getTModelKey()
	{
		return tModelKey;
	}

	public String getName()
	{
		return name;
	}

	public void write( IWriter writer ) throws IOException
	{
		IWriter infoWriter = writer.writeElement( "tModelInfo" );
		infoWriter.writeAttribute( "tModelKey", tModelKey );
		infoWriter.writeString( "name", name );
	}

	/**
	 * This reads the same attribute and child names that write produces. Renaming one side breaks
	 * the round trip.
	 */
	public void read( IReader reader ) throws IOException
	{
		tModelKey = reader.readAttributeValue( "tModelKey" );
		name = reader.readString( "name" );
	}
}
