/*
 * Holds one XML Schema's target namespace, version, qualification flags and the top-level elements
 * and types it defines. It is built either from explicit values or by parsing a <schema> element.
 * The parsing constructor reads the required targetNamespace and the two form defaults, then
 * parses element, complexType and simpleType children in that order. Parsed elements go into this
 * schema and are also handed to the shared Namespaces. Each type comes from a registered Mapping
 * when one exists, or else from Namespaces, so namespaces must be set before any parsing or
 * element adding.
 */
package electric.xml.io.schema;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Mapping;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;

public final class Schema 
{
	/**
	 * Null after the three plain-value constructors until setNamespaces is called, and
	 * addSchemaElement and type parsing both dereference it.
	 */
	private Namespaces namespaces;
	/**
	 * When parsed, version is the namespace URI of the <schema> element itself; otherwise it is
	 * the caller's value or SchemaProperties' default schema.
	 */
	private String version, targetNamespace;
	/**
	 * The value constructors default to qualified elements and unqualified attributes, while
	 * parsing yields true only for an explicit "qualified" form default.
	 */
	private boolean qualifyElements, qualifyAttributes;
	/**
	 * Both arrays start empty rather than null, so getters and appends never need a null check.
	 */
	private SchemaElement[] schemaElements = new SchemaElement[ 0 ];
	private Type[] schemaTypes = new Type[ 0 ];
	
	public Schema( String targetNamespace )
	{
		this( targetNamespace, SchemaProperties.getDefaultSchema(), true, false );
	}
	
	public Schema( String targetNamespace, String version )
	{
		this( targetNamespace, version, true, false );
	}
	
	public Schema( String targetNamespace, String version, boolean qualifyElements, boolean qualifyAttributes )
	{
		this.targetNamespace = targetNamespace;
		this.version = version;
		this.qualifyElements = qualifyElements;
		this.qualifyAttributes = qualifyAttributes;
	}	
	
	public Schema( Element element ) throws SchemaException
	{
		// Builds a fresh Namespaces from the schema element's namespace URI and parses against it.
		this( new Namespaces( element.getNamespace()), element );
	}
	
	public Schema( Namespaces namespaces, Element element ) throws SchemaException
	{
		version = element.getNamespace();
		
		targetNamespace = element.getAttributeValue( "targetNamespace" );
		if( targetNamespace == null )
			throw new SchemaException( "<schema> is missing targetNamespace attribute" );
		
		String elementFormValue = element.getAttributeValue( "elementFormDefault" );
		// For example, elementFormDefault="Qualified" gives true, while "unqualified" or a missing
		// attribute gives false, unlike the value constructors' default of true.
		qualifyElements = (elementFormValue != null) && elementFormValue.equalsIgnoreCase( "qualified" );

		String attributeFormValue = element.getAttributeValue( "attributeFormDefault" );
		qualifyAttributes = (attributeFormValue != null) && attributeFormValue.equalsIgnoreCase( "qualified" );
		
		// Must be assigned before the parse calls below, because they register elements and
		// resolve types through it.
		this.namespaces = namespaces;
		// Elements are parsed first, then complex types, then simple types, so schemaTypes lists
		// all complex types ahead of all simple ones.
		parseElements( element );
		parseComplexTypes( element );
		parseSimpleTypes( element );
	}
	
	public Schema( Namespaces namespaces, String targetNamespace )
	{
		// Uses the same defaults as the one-argument constructor, then attaches the given
		// registry.
		this( targetNamespace, SchemaProperties.getDefaultSchema(), true, false );
		setNamespaces( namespaces );
	}
	
	 //****************************************************************************
	 // construction
	 //****************************************************************************
	 
	private void parseElements( Element element ) throws SchemaException
	{
		Elements elements = element.getElements( "element" );
		while( elements.hasMoreElements())
		{
			// Each SchemaElement gets a back reference to this schema before it is appended and
			// registered.
			addSchemaElement( new SchemaElement( this, elements.next()));
		}	
	}
	  
	private void parseComplexTypes( Element element ) throws SchemaException
	{
		Elements elements = element.getElements( "complexType" );
		while( elements.hasMoreElements())
		{
			Element typeElement = elements.next();
			
			String name = typeElement.getAttributeValue( "name" );
			// A mapping registered for this namespace and name takes priority, and the type
			// definition in typeElement is then not consulted at all.
			Mapping mapping = Mappings.getMapping( targetNamespace, name );
			Type type;
			if( mapping != null )
				type = mapping.newType( this );
			else
				type = namespaces.getTypeWithSchema( targetNamespace, name, typeElement );
			
			addSchemaType( type );
		}
	}
	   
	 private void parseSimpleTypes( Element element ) throws SchemaException
	 {
		 // Mirrors parseComplexTypes apart from the tag name.
		 Elements elements = element.getElements( "simpleType" );
		 while( elements.hasMoreElements())
		 {
			 Element typeElement = elements.next();
			 
			 String name = typeElement.getAttributeValue( "name" );
			 Mapping mapping = Mappings.getMapping( targetNamespace, name );
			 Type type;
			 if( mapping != null )
				 type = mapping.newType( this );
			 else
				type = namespaces.getTypeWithSchema( targetNamespace, name, typeElement );
				
			 addSchemaType( type );
		 }
	 }
	 	 
	 //****************************************************************************
	 // get
	 //****************************************************************************
	 
	 public Namespaces getNamespaces()
	 {
	 	return namespaces;
	 }
	 
	 //****************************************************************************
	 // set
	 //****************************************************************************
	 
	public void setNamespaces( Namespaces namespaces )
	{
		this.namespaces = namespaces;
	} 
	 
	 //****************************************************************************
	 // get
	 //****************************************************************************
	 
	public String getVersion()
	{
		return version;
	}
	
	public String getTargetNamespace()
	{
		return targetNamespace;
	}
	
	public boolean getQualifyElements()
	{
		return qualifyElements;
	}
	
	public boolean getQualifyAttributes()
	{
		return qualifyAttributes;
	}
		
	//****************************************************************************
	// elements
	//****************************************************************************
		
	public SchemaElement[] getSchemaElements()
	{
		return schemaElements;
	}
	
	private void addSchemaElement( SchemaElement element )
	{
		// Also registers the element with the shared Namespaces, and getSchemaElements hands out
		// this array itself.
		schemaElements = (SchemaElement[])ArrayUtil.addElement( schemaElements, element );
		namespaces.addItem( element );
	}
	
	//****************************************************************************
	// types
	//****************************************************************************
	
	 public Type getType( String name )
	 {
		 // Linear scan by exact name that returns the first match, or null when nothing matches.
		 for( int i=0; i<schemaTypes.length; i++ )
		 {
			 if( schemaTypes[i].getName().equals( name ))
			 {
				 return schemaTypes[i];
			 }
		 }
		 return null;	 
	 }
	 
	 public Type[] getSchemaTypes()
	 {
	 	return schemaTypes;
	 }
	 
	 public void addSchemaType( Type type )
	 {
		 // Unlike addSchemaElement, this does not register the type with Namespaces.
		 schemaTypes = (Type[])ArrayUtil.addElement( schemaTypes, type );
	 }
	 
	 public void removeSchemaType( Type type )
	 {
		 schemaTypes = (Type[])ArrayUtil.removeElement( schemaTypes, type );
	 }
}
