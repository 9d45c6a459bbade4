/*
 * Describes one schema attribute of a parent type: its name, type reference, use and value
 * settings, and an UnboundAccessor that reads and sets the matching property. readSchema fills
 * these from an attribute element and writeSchema writes them back. At run time, writeObject emits
 * the accessor's value as text, and readObject converts attribute text into the attribute's Java
 * class through Reflect.valueOf before storing it. Failures other than IOException are logged when
 * logging is on, then wrapped in an IOException.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class represents a schema <attribute> element relative to its parent type. Each type controls the
 * way in which it reads and writes its own attributes so makes this class only for information
 * about these attributes such as default values and names.
 */ 

public final class SchemaAttribute extends SchemaEntry
{	
	/**
	 * Copied as given from the schema and written back only when present.
	 */
	private String use;
	private String value;
	
 /**
  * Creates a new attribute for a given type and is initialized with a corresponding Schema definition.
  */
   
	public SchemaAttribute( Type type, Element parseData )throws SchemaException
	{
		super( type );
		readSchema( parseData );
	}
	
	public String getJavaName()throws SchemaException
	{
		return getType().getJavaName();
	}
	
	public Class getJavaClass()throws SchemaException
	{
		return getType().getJavaClass();
	}
	
	public void writeJava( PrintWriter out )throws SchemaException
	{
		accessor.writeJava( out );
	}
	
	public void readSchema( Element parseData )throws SchemaException
	{
		name = parseData.getAttributeValue( "name" );
		// The type must be set before the accessor is built below.
		setType( parseData );
		use = parseData.getAttributeValue( "use" );
		value = parseData.getAttributeValue( "value" ); 

		accessor = new UnboundAccessor( this, name, parseData );	
	}
	
	private void setType( Element parseData )throws SchemaException
	{
		typeQName = parseData.getAttributeValue( "type" );
		// A type attribute takes precedence; ref is only consulted when type is missing, and one
		// of the two is required.
		if ( typeQName != null ){
			// The prefix is resolved while the declaring element's namespaces are still at hand.
			typeQName = parseData.getQName( typeQName );
		}
		else{
			refQName = parseData.getAttributeValue( "ref" );
			if ( refQName == null ){
				throw new SchemaException( "<attribute> must currently include a type attribute or ref attribute" );
			}  
			refQName = parseData.getQName( refQName );
		}

		
	}
	
	public void writeSchema( Element parseData, boolean annotate )throws SchemaException
	{
		Element attribute = parseData.addElement( "attribute" );
		attribute.setAttribute( "name", name );

		if ( use != null ){
			attribute.setAttribute( "use", use );
		}	
	  
		if ( this.value != null ){
			attribute.setAttribute( "value", this.value );
		}	

		if ( annotate ){
			// Annotation happens before the type attribute, so the type is always written last.
			accessor.annotateSchema( attribute );
		}	

		attribute.setAttribute( "type", getType().getName( attribute ));
	}	

	public void writeObject( IWriter out, Object object )throws IOException
	{
		try {  
			Object value = accessor.get( object );
			// A null property value leaves the attribute out entirely, rather than writing empty
			// text.
			if ( value != null ){
				out.writeAttribute( name, value.toString() );
			}	
		}		
		catch( IOException exception ){
			// IOExceptions pass through unchanged, so callers see a single exception type whatever
			// fails.
			throw exception;
		}
		catch( Exception exception ){
			if ( Log.isLogging( EXCEPTION_EVENT )){
				Log.log( EXCEPTION_EVENT, exception );
			}
			
			throw new IOException( exception.toString() ); 
		}
	}
	
	public void readObject( IReader in, Value value )throws IOException
	{
		try {
			Class javaclass = getJavaClass();
			// Checked before reading, so an unmapped type fails even when the attribute is absent.
			if ( javaclass == null ){
				throw new IOException( getType().getQName() +" has no mapping to a java class" );
			}
			
			String attrValue = in.readAttributeValue( name );
			// An absent attribute leaves the property untouched; otherwise the text is converted
			// to javaclass and set through the accessor.
			if ( attrValue != null ){
				Value attVal = new Value( Reflect.valueOf( attrValue, javaclass ));
				accessor.set( value, attVal ); 
			}	
		}
		catch( IOException exception ){
			throw exception;
		}
		catch( Exception exception ){
			if ( Log.isLogging( EXCEPTION_EVENT )){
				Log.log( EXCEPTION_EVENT, exception );
			}
			
			throw new IOException( exception.toString() ); 
		}
	}
}
