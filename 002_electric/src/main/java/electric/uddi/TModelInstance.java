/*
 * Represents a reference to a tModel by its key, together with optional descriptions and instance
 * details, and maps it to and from a tModelInstanceInfo XML element. write puts the key in an
 * attribute, then the descriptions, then an instanceDetails child holding instance descriptions,
 * an overview document and a parameter string; read reverses that layout.
 */
package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class TModelInstance implements  ISerializable{

	/**
	 * Has no default, unlike TModel's key: it stays null until set by the constructor,
	 * setTModelKey or read.
	 */
	private String tModelKey;

	private Descriptions descriptions = new Descriptions();
	/**
	 * Kept apart from descriptions: these are written inside instanceDetails, while descriptions
	 * sit directly under tModelInstanceInfo.
	 */
	private Descriptions instanceDescriptions = new Descriptions();
	private Overview instanceOverview;
	private String instanceParms;

	public TModelInstance(){
	}

	public TModelInstance( String tModelKey ){
		this.tModelKey = tModelKey;
	}

	/**
	 * Shows only the key rather than the serialized XML, so it never throws and prints null for an
	 * unset key.
	 */
	public String toString(){
		return new StringBuffer()
		.append( "TModelInstance( tModelKey: " ).append( tModelKey ).append( " )" ).toString();			
	}
	
	/**
	 * sets the tModelKey of this tModelInstance
	 */
	public void setTModelKey( String tModelKey )
	{
		this.tModelKey = tModelKey;
	}

	/**
	 * returns the tModelKey stored in this tModelInstance
	 */
	public String getTModelKey()
	{
		return tModelKey;
	}

	/**
	 * add a description
	 */	
	public void addDescription( Description description ){
		descriptions.addDescription( description );
	}

	/**
	 * remove a description
	 */	
	public void removeDescription( String lang ){
		descriptions.removeDescription( lang );
	}

	/**
	 * returns the description for this tModelInstance
	 */	
	public Descriptions getDescriptions(){
		return descriptions;
	}

	/**
	 * sets the description for this tModelInstance
	 */	
	public void setDescriptions( Descriptions descriptions ){
		this.descriptions = descriptions;
	}

	/**
	 * add a description for instance
	 */	
	public void addInstanceDescription( Description description ){
		instanceDescriptions.addDescription( description );
	}

	/**
	 * returns instance description for this tModelInstance
	 */	
	public Descriptions getInstanceDescriptions(){
		return instanceDescriptions;
	}
	
	/**
	 * sets instance overview for this tModelInstance
	 */	
	public void setInstanceOverview( Overview instanceOverview ){
		this.instanceOverview = instanceOverview;
	}

	/**
	 * returns instance overview for this tModelInstance
	 */	
	public Overview getInstanceOverview(){
		return instanceOverview;
	}

	/**
	 * sets instance parameters
	 *
	 * @param instanceParms string containing parameters
	 */	
	public void setInstanceParms( String instanceParms ){
		this.instanceParms = instanceParms;
	}

	/**
	 * returns instance parameters for this tModelInstance
	 *
	 * @return instance parameters string
	 */	
	public String getInstanceParms(){
		return instanceParms;
	}

	public void write( IWriter writer ) throws IOException {
		IWriter tModelInstance = writer.writeElement( "tModelInstanceInfo" );
		tModelInstance.writeAttribute( "tModelKey", tModelKey );
		
		descriptions.write( tModelInstance );

		// instanceDetails is emitted only when at least one of its three parts has content; with
		// none, the element consists of the key attribute and descriptions alone.
		if ( instanceDescriptions.size() > 0 || instanceOverview != null || instanceParms != null ) {
			IWriter instanceDetails = tModelInstance.writeElement( "instanceDetails" );

			instanceDescriptions.write( instanceDetails );

			if ( instanceOverview != null ) instanceOverview.write( instanceDetails );
			if ( instanceParms != null ) instanceDetails.writeString( "instanceParms", instanceParms );
		}
	}
	
	/**
	 * descriptions and instanceDescriptions are replaced only when description elements are
	 * present, so an existing instance otherwise keeps its earlier values; without an
	 * instanceDetails child, the instance overview and parameters are left untouched as well.
	 */
	public void read( IReader reader ) throws IOException {

		tModelKey = reader.readAttributeValue( "tModelKey" ) ;

		Elements descriptionElements = reader.readElements( "description" );
		if ( descriptionElements.hasMoreElements() ){
			descriptions = new Descriptions( descriptionElements );
		}

		IReader details = reader.getReader( "instanceDetails" );
		if ( details != null ){

			Elements instanceDescriptionElements = details.readElements( "description" );
			if ( instanceDescriptionElements.hasMoreElements() ){
				instanceDescriptions = new Descriptions( instanceDescriptionElements );
			}
			
			IReader overviewReader = details.getReader( "overviewDoc" );			
			if ( overviewReader != null ) {
				instanceOverview = new Overview();
				instanceOverview.read( overviewReader );
			}

			// Read from the instanceDetails reader, not the outer one, matching where write places
			// it.
			instanceParms = details.readString( "instanceParms" );
		}
	}
}
