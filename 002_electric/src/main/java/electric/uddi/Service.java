package electric.uddi;

import electric.uddi.util.ICategorized;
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

public final class Service implements ISerializable, INamed, ICategorized{
	
	private String businessKey = "";
	private String serviceKey = "";
	private String name;
	private Descriptions descriptions = new Descriptions();
	private Binding[] bindings = new Binding[0];	
	private Category[] categories = new Category[0];
	
	public Service(){
	}

	public Service( String name ){
		this.name = name;
	}

	/**
	 * The new service holds the same Descriptions object and the same bindings and categories
	 * arrays as the source. A later setServiceKey on either one re-stamps Binding objects that
	 * both share.
	 */
	public Service( Service service ){
		businessKey = service.businessKey;
		serviceKey = service.serviceKey;
		name = service.name;
		descriptions = service.descriptions;
		bindings = service.bindings;
		categories = service.categories;
	}

	public String toString() {
		try {
			IWriter writer = new LiteralWriter( new Element( "Service" ) );
			// Uses the full view, so every binding is written out completely rather than as a bare
			// key.
			write( writer, true );			
			return writer.getElement().toString();			
		} 
		catch ( IOException e ) {
			return e.toString();
		}
	}
	
	/**
	 * set serviceKey
	 */
	public void setServiceKey( String serviceKey ){
		// Every current binding is given the new key too, so bindings always carry their service's
		// key.
		this.serviceKey = serviceKey;
		
		for(int i=0; i<bindings.length; i++ ){
			bindings[i].setServiceKey( serviceKey );
		}
	}

	/**
	 * get serviceKey
	 */
	public String getServiceKey(){
		return serviceKey;
	}

	/**
	 * set name
	 */
	public void setName( String name ){
		this.name = name;
	}

	/**
	 * get name
	 */
	public String getName(){
		return name;
	}

	/**
	 * set businessKey
	 */
	public void setBusinessKey( String businessKey ){
		this.businessKey = businessKey;
	}

	/**
	 * get businessKey
	 */
	public String getBusinessKey(){
		return businessKey;
	}

	/**
	 * add a binding
	 */
	public void addBinding( Binding binding ){
		// Any binding with the same key is dropped first, so keys stay unique; new bindings all have
		// the empty key and are all kept. The replacement goes to the end and takes this service's
		// key. The binding's key must be non-null.
		if ( !"".equals( binding.getBindingKey() ) )
			removeBinding( binding.getBindingKey() );
		binding.setServiceKey( serviceKey );
		bindings = (Binding[])ArrayUtil.addElement( bindings, binding );
	}

	/**
	 * remove a binding
	 */
	public void removeBinding( Binding binding ){
		removeBinding( binding.getBindingKey() );
	}

	/**
	 * remove a binding by its key
	 */
	public void removeBinding( String bindingKey ){
		
		// Only the first match is removed; addBinding keeps non-empty keys unique, so there is at
		// most one. An unknown key changes nothing.
		for ( int i=0; i<bindings.length; i++ ){

			if ( bindingKey.equals( bindings[i].getBindingKey() ) ){
				bindings = (Binding[])ArrayUtil.removeElementAt( bindings, i );			
				return;
			}
		}
	}


	/**
	 * get bindings
	 *
	 * @return array of bindings
	 */
	public Binding[] getBindings(){
		return bindings;		
	}

	/**
	 * get a binding by its key
	 */
	public Binding getBinding( String bindingKey ){
		// Returns null when no binding has this key.
		for ( int i=0; i<bindings.length; i++ ){
			if ( bindingKey.equals( bindings[i].getBindingKey() ) ){
				return bindings[i];
			}
			
		}
		return null;
	}

	/**
	 * set bindings
	 */
	public void setBindings( Binding[] bindings ){
		// Unlike addBinding, this neither removes duplicate keys nor sets the bindings' service
		// key.
		this.bindings = bindings;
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
	 * return the descriptions
	 */
	public Descriptions getDescriptions(){
		return descriptions;
	}

	/**
	 * set descriptions
	 */
	public void setDescriptions( Descriptions descriptions ){
		this.descriptions = descriptions;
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
	 * return the Categories
	 *
	 * @return  an array of category objects
	 */

	public Category[] getCategories(){
		return categories;
	}

	/**
	 * The default form writes bindings in summary view, carrying only each bindingKey.
	 */
	public void write( IWriter writer ) throws IOException {	
		write( writer, false );
	}

	public void write( IWriter writer, boolean fullView ) throws IOException {

		IWriter businessService = writer.writeElement( "businessService" );
		businessService.writeAttribute( "serviceKey", serviceKey );
		businessService.writeAttribute( "businessKey", businessKey );
		businessService.writeString( "name", name );

		descriptions.write( businessService );
	
		// The bindingTemplates element is only written when there is at least one binding.
		if ( bindings.length > 0 ){
			IWriter templates = businessService.writeElement( "bindingTemplates" );

			for ( int i=0; i<bindings.length; i++ ){
				if ( fullView ){
					bindings[i].write( templates );
				}
				else{
					templates.writeElement( "bindingTemplate" ).writeAttribute( "bindingKey", bindings[i].getBindingKey() );
				}
			}
		}

		if ( categories.length > 0 ){
			Category.writeList( businessService, categories );
		}
	}
		
	public void read( IReader reader ) throws IOException {

	 	// serviceKey is read before the bindings are added, because addBinding stamps that key
	 	// onto each one.
	 	serviceKey = reader.readAttributeValue( "serviceKey" );
	 	businessKey = reader.readAttributeValue( "businessKey" );	
		name = reader.readString( "name" );

		Elements descriptionElements = reader.readElements( "description" );
		if ( descriptionElements.hasMoreElements() ){
			descriptions = new Descriptions( descriptionElements );
		}

		Binding[] templateList = (Binding[])UDDIUtil.readList( reader.getReader( "bindingTemplates" ), bindingClass == null ? (bindingClass = loadClass( "electric.uddi.Binding" )) : bindingClass );
		// Bindings are added to whatever the service already held rather than replacing it. A
		// duplicate key in the input keeps only the last template with that key.
		for ( int i=0 ; i<templateList.length ; i++){
			addBinding( templateList[i] );
		}

		// Categories, unlike bindings, replace the existing array.
		categories = (Category[])UDDIUtil.readList( reader.getReader( "categoryBag" ), categoryClass == null ? (categoryClass = loadClass( "electric.uddi.Category" )) : categoryClass );
	}

	static Class bindingClass;
	static Class categoryClass;

	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException exception ) {
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
}
