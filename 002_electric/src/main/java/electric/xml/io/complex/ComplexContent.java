/*
 * Models a schema complex content extension: a type that derives from a base type and adds its own
 * element sequence and attributes, much like a Java subclass. Its contents come either from
 * parsing an <extension> element in readSchema, or lazily from the owning complexType's Java class
 * in getChildType. The base type is also resolved lazily, either by QName through the namespaces
 * or directly from a Java superclass. Reading and writing objects go base type first, then the
 * child type, then each attribute, so inherited content comes before the subclass's own.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Represents an schema <complexContent> element with <sequence> as a child element. This
 * conversion is basically a sequence which extends another type.  This corresponds to a java class with a super class.
 */

public final class ComplexContent extends Type
{
	/**
	 * The enclosing complexType; the Java class and Java name are taken from it, and its schema is
	 * copied at construction.
	 */
	private ComplexType complexType;
	private Type childType;
	private SchemaAttribute attributes[] = new SchemaAttribute[0];
	/**
	 * True once childType is settled, whether it was parsed or derived from the Java class; it
	 * stops childType from being rebuilt or replaced.
	 */
	private boolean resolvedChildType;	
	private Type baseType;
	/**
	 * Qualified base name from the extension's base attribute; only readSchema sets it, because
	 * setBaseType fills baseType directly.
	 */
	private String baseQName;
	
	/**
	 * Creates a new ComplexContent for a given ComplexType and corresponding Schema definition.
	 */
   
	public ComplexContent( ComplexType complexType, Element parseData )throws SchemaException
	{
		this( complexType );
		// Runs after the delegating constructor, so the schema is already set when nested Sequence
		// and SchemaAttribute objects are built.
		readSchema( parseData );
	}
	
	/**
	 * Creates a new ComplexContent for a given ComplexType.
	 */
   
	public ComplexContent( ComplexType complexType )throws SchemaException
	{
		this.complexType = complexType;
		setSchema( complexType.getSchema() );
	}
	
	/**
	 * Returns the child type for this ComplexContent.
	 */
   
	public synchronized Type getChildType()throws SchemaException
	{
		if ( resolvedChildType ){
			return childType;
		}
		
		// The flag and childType are set before setElements runs, so a nested call on the same
		// thread gets this sequence back instead of building another.
		resolvedChildType = true;
		Sequence sequence = new Sequence( this );
		childType = sequence;
		// The fields come from the owning complexType's Java class, since this object has no class
		// of its own.
		sequence.setElements( getJavaClass() );
		return childType;
	}
	
	/**
	 * Adds an attribute for this complex content.
	 */
   
	public void addAttribute( SchemaAttribute attribute )
	{
		// Attributes keep the order they were added in, which is the order they are written and
		// read.
		attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, attribute );
	}
	
	/**
	 * Returns an array of all the attributes that have been added.
	 */
   
	public SchemaAttribute[] getAttributes()
	{
		return attributes;
	}
	
	/**
	 * Returns the super class / base type for this ComplexContent.
	 */
   
	public synchronized Type getBaseType()throws SchemaException
	{
		if ( baseType == null ){
			// Resolved on first use and cached, so the base type only has to be known by the time
			// it is needed, not at parse time.
			baseType = getNamespaces().getTypeWithQName( baseQName );
		}
		
		return baseType;
	}
	
	/**
	 * Sets the super class / base type for this ComplexContent.
	 */
   
	public void setBaseType( Class javaClass )throws SchemaException
	{
		// Maps the Java superclass through the complexType's namespaces; ComplexType.getChildType
		// calls this for classes that have a superclass.
		baseType = complexType.getNamespaces().getTypeForJavaClass( javaClass );
	}
	
	public void addDependencies( Vector list )throws SchemaException
	{
		if ( getChildType() != null ){
			getChildType().addDependencies( list );
		}
		
		for( int i=0; i<attributes.length; i++ ){
			attributes[i].addDependencies( list );
		}

		// The base type is listed after the child and attribute dependencies.
		list.addElement( getBaseType() );
	}
	
	public void readSchema( Element parseData )throws SchemaException
	{
		Element extension = parseData.getElement( "extension" );
		if ( extension == null ){
			// Only extension is handled here; any other content, such as restriction, is rejected.
			throw new SchemaException( "<complexContent> must currently be followed by <extension>" );
		}		
		
		baseQName = extension.getAttributeValue( "base" );
		if ( baseQName == null ){
			throw new SchemaException( "<extension> must include base attribute" );
		}
		// The prefix is resolved against this element's namespace declarations, so the base can
		// still be looked up after parsing.
		baseQName = extension.getQName( baseQName );
		
		Elements elements = extension.getElements();
		while( elements.hasMoreElements() ){
			Element child = elements.next();
			
			if ( child.getName().equals( "sequence" )){
				// If there are several sequences, the last one wins.
				childType = new Sequence( this, child );
			}
			else if ( child.getName().equals( "attribute" )){
				addAttribute( new SchemaAttribute( this, child ) );
			}
			else {
				throw new SchemaException( "<extension> must currently be followed by <sequence> or <attribute>");
			}
		}		
		
		// Fixes childType even when no sequence was found, so getChildType will not replace the
		// parsed content with one derived from the Java class.
		resolvedChildType = true;
	}
	
	public void writeSchema( Element parseData, boolean annotate )throws SchemaException
	{
		Element complexContent = parseData.addElement( "complexContent" );
		Element extension = complexContent.addElement( "extension" );
		
		extension.setAttribute( "base", getBaseType().getName( extension ));
		if ( getChildType() != null ){
			getChildType().writeSchema( extension, annotate );
		}
		
		for( int i=0; i<attributes.length; i++ ){
			attributes[i].writeSchema( extension, annotate );
		}
	}
	
	public Class getJavaClass()throws SchemaException
	{
		return complexType.getJavaClass();
	}
	
	public String getJavaName()throws SchemaException
	{
		return complexType.getJavaName();
	}
	
	public void writeJava( PrintWriter out )throws SchemaException
	{	
		if ( getChildType() != null ){
			getChildType().writeJava( out );
		}
		
		for( int i=0; i<attributes.length; i++ ){
			attributes[i].writeJava( out );
		}
	}
	
	public void writeObject( IWriter out, Object object )throws IOException
	{
		// The base type goes first, so inherited content comes before this type's own elements.
		getBaseType().writeObject( out, object );
		
		if ( getChildType() != null ){
			getChildType().writeObject( out, object );
		}
		
		for( int i=0; i<attributes.length; i++ ){
			out.writeObject( attributes[i], object );
		}
	}
	
	public void readObject( IReader in, Value value )throws IOException
	{
		getBaseType().readObject( in, value );
		
		if ( getChildType() != null ){
			getChildType().readObject( in, value );
		}
		
		for( int i=0; i<attributes.length; i++ ){
			attributes[i].readObject( in, value );
		}
	}	
}
