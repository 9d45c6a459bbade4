package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Provides summary information about a business specified by businessKey and how related to those specified by supplied identifiers.
 */

public final class RelatedBusinessInfo implements ISerializable, INamed{

	private String businessKey = "";
	private String name;
	private Descriptions descriptions = new Descriptions();
	private Identifier[] relationships = new Identifier[0];	

	public RelatedBusinessInfo() {
	}

	/**
	 * Starts with exactly one relationship; more can be added later through addRelationship.
	 */
	public RelatedBusinessInfo( Business business, Identifier relationship ) {
		businessKey = business.getBusinessKey();
		name = business.getName();
		descriptions = business.getDescriptions();
		addRelationship( relationship );
	}

	public String toString() {
		try {
			IWriter writer = new LiteralWriter( new Element( "relatedBusinessInfo" ) );
			write( writer );			
			// The writer's root is already a relatedBusinessInfo element and write nests a second
			// one inside it, so the first child is taken to print only the entry itself.
			return writer.getElement().getFirstElement().toString();			
		} 
		catch ( IOException e ) {
			return e.toString();
		}
	}

	/**
	 * determines structural equality
	 */

	public boolean equals( Object object ) {
		if ( (object instanceof RelatedBusinessInfo) == false ) {
		   return false;
		}
		RelatedBusinessInfo info = (RelatedBusinessInfo)object;
		// Relationships take no part in equality: two entries for the same business with different
		// relationships compare equal. name must be non-null on this side.
		return businessKey.equals( info.businessKey ) &&
			   name.equals( info.name ) &&
			   descriptions.equals( info.descriptions );
	}

	/**
	 * returns entities businessKey
	 */

	public String getBusinessKey() {
		return businessKey;
	}

	/**
	 * returns the name of the related business
	 *
	 * @see electric.uddi.Business#getName
	 */	
	public String getName(){
		return name;
	}

	/**
	 * returns the descriptions of the related business
	 *
	 * @see electric.uddi.Business#getDescriptions
	 */	
	public Descriptions getDescriptions(){
		return descriptions;
	}

	/**
	 * returns list of relationships the entity has with the related businesses.
	 * a businessEntity may have no relationships.
	 */	

	public Identifier[] getRelationships(){
		return relationships;
	}

	/**
	 * adds a relationships to the list of relationships the entity has with the related businesses
	 */	
	public void addRelationship( Identifier relationship ){
		relationships = (Identifier[])ArrayUtil.addElement( relationships, relationship );
	}

	public void write( IWriter writer ) throws IOException {
		IWriter related = writer.writeElement( "relatedBusinessInfo" );
		related.writeString( "businessKey", businessKey );
		related.writeString( "name", name );
		descriptions.write( related );
		// The sharedRelationships element is left out entirely when there are no relationships.
		if ( relationships.length > 0 ){
			UDDIUtil.writeList( related, "sharedRelationships", relationships );
		}
	}

	public void read( IReader reader ) throws IOException {
		businessKey = reader.readString( "businessKey" );
		name = reader.readString( "name" );
		Elements descriptionElements = reader.readElements( "description" );
		// Without description elements the current Descriptions instance is kept rather than
		// replaced.
		if ( descriptionElements.hasMoreElements() ){
			descriptions = new Descriptions( descriptionElements );
		}
		// The Identifier class is looked up once and cached in a static field.
		relationships = (Identifier[])UDDIUtil.readList( reader.getReader( "sharedRelationships" ), identifierClass == null ? (identifierClass = loadClass( "electric.uddi.Identifier" )) : identifierClass );
	}

	static Class identifierClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so read only declares IOException.
	 */
	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException exception ) {
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
}
