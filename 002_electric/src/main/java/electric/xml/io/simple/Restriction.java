/*
 * A simple type defined by restricting a base simple type, with support for the enumeration facet.
 * It has two origins. From a Java enumeration class, the base type is Namespaces' type for the
 * return type of getValue(), and values come from public fields whose names start with "_". From a
 * schema <simpleType>, the base QName and enumeration values are read and the base is resolved
 * lazily. getBaseType resolves once and caches the result. Objects are converted reflectively,
 * with getValue() used on write and static fromString(String) used on read.
 */
package electric.xml.io.simple;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public final class Restriction extends SimpleType
{
	/*
	Attribute 	Value 	Required 
	base 	QName 	Yes 

	Children (one) 	
	simpleType, minLength, maxLength, length, minExclusive, minInclusive, maxExclusive, maxInclusive, 
	whiteSpace, pattern, enumeration, totalDigits, fractionDigits
	
	<length value="nonNegativeInteger">
	<minLength value="nonNegativeInteger">
	<maxLength value="nonNegativeInteger">
	<enumeration value="string"> 
	<whiteSpace value="preserve|replace|collapse">
	<pattern value="string">
	<minInclusive value="anySimpleType">
	<maxInclusive value="anySimpleType">
	<minExclusive value="anySimpleType">
	<maxExclusive value="anySimpleType">
	<totalDigits value="positiveInteger">
	<fractionDigits value="nonNegativeInteger">
	
		enumration - The content of an enumeration is any simpleType. 
		pattern - A pattern consists of a single regular expression. Thus any character(s) allowed, including whitespace. 
		whitespace - [preserve, replace, collapse]. If collapse, delete leading & trailing whitespace. If replace, replace tab, line feed & carriage return by whitespace (a space char). 
		
	May have following children:
	
	annotation

	<anyAttribute/>
	*/
    private static final Class[] ONE_STRING = { Restriction.stringClass==null?(Restriction.stringClass = classForName("java.lang.String")):Restriction.stringClass };
    /**
     * Log code used to report exceptions thrown while calling getValue.
     */
    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
    
	/**
	 * Set by readSchema, and it makes getBaseType resolve from baseQName instead of from the Java
	 * class.
	 */
	private boolean readSchema;

	private SimpleType baseType;
	/**
	 * Holds the expanded QName after readSchema.
	 */
	private String baseQName;
	
	/**
	 * Set before resolution starts, so later calls return the cached result, even null, without
	 * retrying.
	 */
	private boolean resolvedBaseType;
	
	private int minLength = -1;
	private boolean minLengthFixed;
	
	private int maxLength = -1;
	private boolean maxLengthFixed;
	
	private int length = -1;
	private boolean lengthFixed;
	
	private String maxExclusive;
	private boolean maxExclusiveFixed;
	
	private String minExclusive;
	private boolean minExclusiveFixed;
	
	private String whiteSpace;
	private boolean whiteSpaceFixed;
	
	private int totalDigits = -1;
	private boolean totalDigitsFixed;
	
	private int fractionDigits = -1;
	private boolean fractionDigitsFixed;
	
	private String pattern;
	
	/**
	 * Null means there is no enumeration facet, and then writeJava and writeSchema emit no
	 * enumeration output.
	 */
	private String[] enumerations;
	
	/**
	 * Reflective accessors looked up on first use and kept per instance.
	 */
	private Method getValue, fromString;
	
	static Class stringClass;
	
	public Restriction()
	{
	}
	
	/**
	 * Creates a restriction for a java enumeration class.
	 */
	public Restriction( Namespaces namespaces, String namespace, String name, Class type ) throws SchemaException
	{
		setSchema( new Schema( namespaces, namespace ));
		setName( name );
		setJavaClass( type );
		// Resolves the base type now, which also collects enumeration values from the class's
		// fields.
		getBaseType();
	}
	
	public Restriction( Namespaces namespaces, String namespace, String name, Element root ) throws SchemaException
	{
		setSchema( new Schema( namespaces, namespace ));
		setName( name );
		// This Java name may be replaced by a tme class attribute in readSchema.
		setJavaName( Mappings.getJavaName( namespace, name ));
		
		readSchema( root );
	}
	
	public String toString()
	{
		return "Restriction( "+getNamespace()+":"+name+", base="+baseQName+" )";
	}
	
	//****************************************************************************
	// Type implementation
	//****************************************************************************
	
	public boolean isMultiReference()
	{
		return false; 
	}
	
	public synchronized SimpleType getBaseType() throws SchemaException
	{
		if( resolvedBaseType )
			return baseType;
		
		resolvedBaseType = true;
		
		if( readSchema )
		{
			if( baseQName != null )
				 baseType = (SimpleType)getNamespaces().getTypeWithQName( baseQName );
		}
		else if( getJavaClass() != null )
		{
			try
			{
				// For example, a getValue returning String makes the base type whatever Namespaces
				// maps String to.
				Method getValue = getJavaClass().getMethod( "getValue", null );
				
				baseType = (SimpleType)getNamespaces().getTypeForJavaClass( getValue.getReturnType() );
				
				// Facets are only derived for the Java-class origin; schema-read values come from
				// readSchema.
				setFacets();
			}
			catch( NoSuchMethodException e )
			{
				throw new SchemaException( "could not determine base type of enum "+getJavaClass() );
			}
		}
		
		return baseType;
	}
		
	private void setFacets() throws SchemaException
	{
		// Classes that EnumerationUtil rejects keep enumerations null.
		if( EnumerationUtil.isEnumeration( getJavaClass()))
		{
			setEnumerationFacet();
		}
	}
		
	private void setEnumerationFacet() throws SchemaException
	{
		enumerations = new String[ 0 ];
		Field[] fields = getJavaClass().getFields();
		for( int i=0; i<fields.length; i++ )
		{
			Field field = fields[ i ];
			
			// An underscore prefix marks a constant; for example, a static field _RED contributes
			// its value's toString().
			if( field.getName().startsWith( "_" ))
			{
				try
				{
					Object value = field.get( null );
					// Order follows Class.getFields, which the JDK leaves unspecified.
					enumerations = (String[])ArrayUtil.addElement( enumerations, value.toString());
				}
				catch( IllegalAccessException e )
				{
					throw new SchemaException( e.toString() );
				}
			}
		}
	}
	
	public void addDependencies( Vector vector ) throws SchemaException
	{
		vector.addElement( getBaseType() );
	}
	
	public void writeJava( PrintWriter writer ) throws SchemaException
	{
		if( enumerations != null )
		{
			// Only the enumeration facet produces Java source.
			writeEnumeration( writer );
		}
	}
	
	private void writeEnumeration( PrintWriter writer ) throws SchemaException
	{
		// Splits the full Java name into its package and local class name, and the base type's
		// Java class gives the value type.
		EnumerationUtil.writeJava( 
			writer, 
     		Strings.getLocalJavaName( getJavaName() ), 
     		Strings.getJavaPackage( getJavaName() ), 
     		getBaseType().getJavaClass(), 
     		enumerations 
    	);
	}

	public Object getEnumerationValue( Object object ) throws IOException
	{
		try
		{
			// A null parameter list means the no-argument getValue.
			if( getValue == null )
				getValue = getJavaClass().getMethod( "getValue", null );
			
			return getValue.invoke( object, null );
		}
		catch( Throwable t )
		{
			// Logged only when exception logging is enabled, then wrapped.
			if( Log.isLogging( EXCEPTION_EVENT ))
				Log.log( EXCEPTION_EVENT, t );
			throw new IOException( t.toString() );
		}
	}
	
	public Object getEnumerationValue( String string ) throws IOException
	{
		try
		{
			if( fromString == null )
				fromString = getJavaClass().getMethod( "fromString", ONE_STRING );
			
			// Static call with a null target, where any failure, including an unmatched string,
			// surfaces as IOException without logging.
			return fromString.invoke( null, string );
		}
		catch( Throwable t )
		{
			throw new IOException( t.toString() );
		}
	}

	public void readSchema( Element element ) throws SchemaException
	{
		readSchema = true;
		
		// A tme map class attribute overrides the Java name taken from Mappings.
		String javaClassName = element.getAttributeValue( SchemaProperties.getTmeMap(), "class" );
		if( javaClassName != null )
 			setJavaName( javaClassName );
 			
		// SimpleTypeFactory only builds from elements that have a <restriction> child.
		Element restriction = element.getElement( "restriction" );
		
		baseQName = restriction.getAttributeValue( "base" );
		if( baseQName == null )
			throw new SchemaException( "restriction "+name+" is missing base" );
		// Expands the prefixed base value into a QName, using the declarations in scope at the
		// restriction element.
		baseQName = restriction.getQName( baseQName );
                
		Elements enums = restriction.getElements( "enumeration" );
		// Leaves enumerations null when there are no enumeration children, which keeps "no facet"
		// distinct from an empty list.
		if( enums.hasMoreElements())
		{
			enumerations = new String[ 0 ];
			
			while( enums.hasMoreElements())
			{
				String value = enums.next().getAttributeValue( "value" );
				enumerations = (String[])ArrayUtil.addElement( enumerations, value );
			}
		}
	}
	
	public void writeSchema( Element root ) throws SchemaException
	{
		writeSchema( root, false );
	}
	
	public void writeSchema( Element root, boolean annotate ) throws SchemaException
	{
		Element simpleType = root.addElement( "simpleType" );
		
		// Anonymous types omit the name attribute.
		if( getName() != null )
			simpleType.setAttribute( "name", getName() );
		
		if( annotate )
		{
			// Writes the literal "map:" prefix without declaring it here.
			simpleType.setAttribute( "map:class", getJavaName() );
		}
		
		Element restriction = simpleType.addElement( "restriction" );
		// Triggers lazy base resolution and renders the base name relative to the restriction
		// element.
		restriction.setAttribute( "base", getBaseType().getName( restriction ) );

		if( enumerations != null )
		{
			for( int i=0; i<enumerations.length; i++ )
			{
				Element enumerator = restriction.addElement( "enumeration" );
				enumerator.setAttribute( "value", enumerations[ i ] );
			}
		}
	}
	
	//****************************************************************************
	// objects
	//****************************************************************************
	
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Type information is written before the value text.
		writer.writeType( this );
		
		Object valueObject = getEnumerationValue( object );
		// A null getValue result writes no text at all.
		if( valueObject != null )
		{
			writer.writeText( valueObject.toString() );
		}
	}
	  
	public void readObject( IReader reader, Value value ) throws IOException
	{
		String content = reader.readText();
		// Missing text leaves value untouched; otherwise fromString maps the text back to a
		// constant.
		if( content != null )
		{
			Object object = getEnumerationValue( content );
			value.setObject( object );
		}
	}
        
    static Class classForName(String className)
    {
    	try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage());
		}

    }
}
