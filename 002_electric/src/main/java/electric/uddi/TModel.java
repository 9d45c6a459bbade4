/*
 * Holds a UDDI tModel record in memory and converts it to and from XML through the electric.xml.io
 * reader and writer interfaces. Setters and add/remove methods build up the fields. write emits a
 * tModel element with key, author and operator attributes, followed by name, descriptions,
 * overview, identifier bag and category bag, and read fills the same fields back from such an
 * element. The static key-list helpers read and write a bag of tModelKey strings on their own,
 * without a TModel instance.
 */
package electric.uddi;

import electric.uddi.util.ICategorized;
import electric.uddi.util.IIdentified;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.util.Strings;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class TModel implements ISerializable, INamed, ICategorized, IIdentified {

	/**
	 * Starts as the empty string rather than null, so write always has a value for the tModelKey
	 * attribute even before a key is assigned.
	 */
	private String tModelKey = "";
	private String name;
	/**
	 * authorizedName and siteOperator stay null unless set or read, and write leaves out their
	 * attributes while they are null.
	 */
	private String authorizedName;
	private String siteOperator;
	private boolean checked = false;	
	private Descriptions descriptions = new Descriptions();
	private Overview overview;
	private Identifier[] identifiers = new Identifier[0];
	private Category[] categories = new Category[0];
	private boolean hidden;
	
	public TModel(){
	}

	public TModel( String name ){
		this.name = name;
	}

	/**
	 * The single description string is wrapped in a new Descriptions, replacing the empty one from
	 * the field initializer.
	 */
	public TModel( String name, String tModelKey, String description, boolean checked ) {
      this.name = name;
      this.tModelKey = tModelKey;
      this.descriptions = new Descriptions( new Description( description ) );
      this.checked = checked;
	}

	/**
	 * Serializes into a throwaway root element named TModel and returns that whole root as text,
	 * so the tModel element appears nested inside it; an IOException becomes the returned text
	 * instead of being thrown.
	 */
	public String toString() {
		try {
			IWriter writer = new LiteralWriter( new Element( "TModel" ) );
			write( writer );			
			return writer.getElement().toString();			
		} 
		catch ( IOException e ) {
			return e.toString();
		}
	}
	
	/**
	 * sets tModelKey property
	 */
	public void setTModelKey( String tModelKey ){
		this.tModelKey = tModelKey;
	}

	/**
	 * returns tModelKey
	 *
	 * @return tModelKey
	 */
	public String getTModelKey(){
		return tModelKey;
	}

	/**
	 * sets name property
	 */
	public void setName( String name ){
		this.name = name;
	}

	/**
	 * returns name
	 *
	 * @return name
	 */
	public String getName(){
		return name;
	}

	/**
	 * sets authorizedName property
	 */
	public void setAuthorizedName( String authorizedName ) {
		this.authorizedName = authorizedName;
	}

	/**
	 * returns authorizedName
	 *
	 * @return authorizedName
	 */
	public String getAuthorizedName() {
		return authorizedName;
	}

	public void setOperator( String siteOperator){
		this.siteOperator = siteOperator;
	}

	/**
	 * returns operator
	 *
	 * @return operator
	 */
	public String getOperator(){
		return siteOperator;
	}

	/**
	 * The Overview of this tModel
	 *
	 *@param overview
	 */	
	public void setOverview( Overview overview ){
		this.overview = overview;
	}

	/**
	 * The Overview of this tModel
	 *
	 *@return overview
	 */	
	public Overview getOverview(){
		return overview;
	}

	/**
	 * sets checked property
	 */
	public void setChecked( boolean checked ){
		this.checked = checked;
	}

	/**
	 * returns checked property
	 */
	public boolean isChecked(){
		return checked;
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
	 * returns the description for this tModel
	 */	
	public Descriptions getDescriptions(){
		return descriptions;
	}
	
	/**
	 * sets the description of this tModel
	 * 
	 * @param descriptions  the tModels descriptions
	 */
	public void setDescriptions( Descriptions descriptions ){
		this.descriptions = descriptions;
	}	

	/**
	 * add an identifier to the identifiers bag
	 *        
	 * @param keyref  the identifier
	 */

	public void addIdentifier( Identifier keyref ){
		// The field is replaced with the array ArrayUtil returns, and getIdentifiers hands out
		// that same array reference, not a copy.
		identifiers = (Identifier[])ArrayUtil.addElement( identifiers, keyref );
	}

	/**
	 * remove an identifier from the identifiers bag
	 *        
	 * @param identifier  an identifier object
	 */

	public void removeIdentifier( Identifier identifier ){
		identifiers = (Identifier[])ArrayUtil.removeElement( identifiers, identifier );
	}

	/**
	 * returns the identifiers of this tModel
	 */

	public Identifier[] getIdentifiers(){
		return identifiers;
	}

	/**
	 * add a category to the bag
	 *        
	 * @param category  the category
	 */
	public void addCategory( Category category ){
		categories = (Category[])ArrayUtil.addElement( categories, category );		
	}

	/**
	 * remove a category from the bag
	 * 
	 * @param category  the category
	 */
	public void removeCategory( Category category ){
		categories = (Category[])ArrayUtil.removeElement( categories, category );		
	}

	/**
	 * return the category bag
	 *        
	 * @return an array of categories
	 */
	public Category[] getCategories(){
		return categories;
	}

	public void setHidden( boolean hidden ) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}
	
	public void write( IWriter writer ) throws IOException {

		IWriter tModelWriter;

		 tModelWriter = writer.writeElement( "tModel" );
		 tModelWriter.writeAttribute( "tModelKey", tModelKey );
		 if ( authorizedName != null ) tModelWriter.writeAttribute( "authorizedName", authorizedName );
		 if ( siteOperator != null ) tModelWriter.writeAttribute( "operator", siteOperator );
		 tModelWriter.writeString( "name", name );
			
		descriptions.write( tModelWriter );
		
		if ( overview != null ) overview.write( tModelWriter );

		if ( identifiers.length > 0 ) Identifier.writeList( tModelWriter, identifiers );
		if ( categories.length > 0 ) Category.writeList( tModelWriter, categories );

		// The hidden attribute is written only when true, so a visible tModel carries no attribute
		// and read falls back to the false default.
		if ( hidden ) tModelWriter.writeAttribute("hidden", "true" );
	}
		
	/**
	 * Every field is overwritten from the element except descriptions and overview, which are
	 * replaced only when a description element or an overviewDoc child is present; otherwise a
	 * reused instance keeps its earlier values for those two.
	 */
	public void read( IReader reader ) throws IOException {

		 tModelKey = reader.readAttributeValue( "tModelKey" );
		 authorizedName = reader.readAttributeValue( "authorizedName" );
		 siteOperator = reader.readAttributeValue( "operator" );
		 // The checked attribute is parsed as a boolean, with false passed as the default.
		 checked = Strings.getBoolean( reader.readAttributeValue( "checked" ), false );
		 name = reader.readString( "name" );

		 Elements descriptionElements = reader.readElements( "description" );
		 if ( descriptionElements.hasMoreElements() ){
			descriptions = new Descriptions( descriptionElements );
		 }

		 IReader overviewReader = reader.getReader( "overviewDoc" );
		 if ( overviewReader != null ) {
			 overview = new Overview();
			 overview.read( overviewReader );
		 }

		 // The element class passed to readList is loaded once on first use and cached in the
		 // static field, and later reads reuse it.
		 identifiers = (Identifier[])UDDIUtil.readList( reader.getReader( "identifierBag" ), identifierClass == null ? (identifierClass = loadClass( "electric.uddi.Identifier" )) : identifierClass );
		 categories = (Category[])UDDIUtil.readList( reader.getReader( "categoryBag" ), categoryClass == null ? (categoryClass = loadClass( "electric.uddi.Category" )) : categoryClass );

		 hidden = Strings.getBoolean( reader.readAttributeValue( "hidden" ), false );

	 }
		
		 /**
		  * Returns an empty array for a null reader; otherwise every child element's text becomes
		  * one key, in document order, whatever the child's name. For example, a bag with two
		  * tModelKey children yields a two-element array.
		  */
		 public static String[] readKeyList( IReader reader ) {
			 if ( reader == null ) return new String[0];
			
			 IReader[] readers = reader.getReaders();
			 String[] keys = new String[readers.length];
			
			 for ( int i=0; i<readers.length; i++ ) keys[i] = readers[i].readString();
			
			 return keys;
		 }
		
		 /**
		  * Writes a tModelBag element even when keys is empty, with one tModelKey child per array
		  * entry, in order.
		  */
		 public static void writeKeyList( IWriter writer, String[] keys ) {
			 IWriter bagWriter = writer.writeElement( "tModelBag" );
			
			 for ( int i=0; i<keys.length; i++ ) bagWriter.writeString( "tModelKey", keys[i] );
		 }

	static Class identifierClass;
	static Class categoryClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers of read
	 * see it without a checked exception.
	 */
	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException exception ) {
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
}
