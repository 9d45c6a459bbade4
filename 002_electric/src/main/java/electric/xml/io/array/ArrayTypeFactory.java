/*
 * Creates ArrayType instances from a Java array class, from a schema complexType element, or from
 * a type name alone, returning null for input that is not an array it handles. A schema element
 * counts as an array when its base is a SOAP Array, its name starts with "ArrayOf" or contains a
 * bracket; a soapenc:arrayType attribute then gives the component QName and dimensions, and
 * otherwise the first sequence element describes a literal array.
 */
package electric.xml.io.array;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeType;

public final class ArrayTypeFactory implements ITypeFactory
{
   private static final XPath restrictionXPath = new XPath( "complexContent/restriction" );
   private static final XPath elementXPath = new XPath( "sequence/element" );
   
   public ArrayTypeFactory()
   {}

   public Type newType( Namespaces namespaces, Class javaClass )
      throws SchemaException
   {
      if( !javaClass.isArray() )
         return null;
         
      Class componentClass = javaClass.getComponentType();
      Type type = namespaces.getTypeForJavaClass( componentClass );
      // arrays of serialize types are not handled here
      if( type instanceof SerializeType )
         return null;
      
      return new ArrayType( namespaces, javaClass );
   }

   public Type newType( Namespaces namespaces, String namespace, String typeName, Element schemaElement )
   {
      String name = schemaElement.getAttributeValue( "name" );
      if( name == null )
         return null;

      // use the restriction element if there is one
      Element complexType = schemaElement;
      // When a complexContent restriction exists, the base and attribute lookups below happen
      // inside it rather than on the complexType.
      Element restriction = complexType.getElement( restrictionXPath );
      if( restriction != null )
         complexType = restriction;
         
      if( !hasArrayBase( complexType ) && !name.startsWith( "ArrayOf" ) && name.indexOf( '[' ) == -1 )
         return null;
         
      String componentQName = null;
      int dimensions[] = null;

      Elements i = complexType.getElements( "attribute" );
      Element arrayType = null;
      while( i.hasMoreElements() )
      {
         Element attribute = i.next();
         String ref = attribute.getAttributeValue( "ref" );
         // The ref is resolved to namespace-plus-local form so any prefix bound to the SOAP
         // encoding namespace matches.
         String qName = attribute.getQName( ref );

         if( qName.equals( "http://schemas.xmlsoap.org/soap/encoding/:arrayType" ) )
         {
            arrayType = attribute;
            break;
         }
      }
      
      // without a soap-encoded arrayType attribute, treat it as a literal array
      if( arrayType == null )
         return getLiteralArrayType( complexType, namespaces, namespace, name );
      
      String arrayTypeQName = arrayType.getAttributeValue( "arrayType" );
      // An arrayType of "p:int[]" gives dimensions {-1} and component "p:int", which is then
      // resolved against the attribute's own prefix bindings; the -1 is kept, so getJavaClass
      // takes its unbounded path.
      dimensions = ArrayType.getDimensions( arrayTypeQName );
      componentQName = ArrayType.getComponentQName( arrayTypeQName );
      componentQName = arrayType.getQName( componentQName ); 
      
      return new ArrayType( namespaces, namespace, name, componentQName, dimensions );
   }

   private boolean hasArrayBase( Element schemaElement )
   {
      String base = schemaElement.getAttributeValue( "base" );
      if( base == null )
         return false;

      String baseQName = schemaElement.getQName( base );

      if( baseQName.equals( "http://schemas.xmlsoap.org/soap/encoding/:Array" ) ||
          baseQName.equals( "http://schemas.xmlsoap.org/wsdl/soap/:Array" ))
         return true;
      else
         return false;
   }

   public Type newType( Namespaces namespaces, String namespace, String name )
      throws SchemaException
   {
      // An "ArrayOf" name in a mapped namespace looks up its component by the rest of the name,
      // e.g. "ArrayOfInt" looks up "Int", with a single dimension of 0 meaning no fixed bound.
      if( name.startsWith( "ArrayOf" ) && namespace.startsWith( Mappings.getNamespacePrefix() ))
      {
         Type type = namespaces.getTypeWithName( namespace, name.substring( "ArrayOf".length() ) );
         return new ArrayType( namespaces, namespace, name, type.getQName(), new int[]{ 0 } );
      }
      else if( name.indexOf( '[' ) != -1 )
      {
         int dimensions[] = ArrayType.getDimensions( name );
         String componentQName = ArrayType.getComponentQName( name );
         Type type = namespaces.getTypeWithName( namespace, componentQName );
         
         int[] maxOccurs = dimensions;
         // If any dimension is unbounded, all bounds are dropped to zero, so "T[3,]" gives {0,0}.
         if( ArrayUtil.indexOf( -1, dimensions ) != -1 )
            maxOccurs = new int[dimensions.length];
            
         return new ArrayType( namespaces, namespace, name, type.getQName(), maxOccurs );
      }
      return null;
   }

   private ArrayType getLiteralArrayType( Element complexType, Namespaces namespaces, String namespace, String name )
   {
      String item = null;
      String minOccurs = null;
      String maxOccurs = null;
      String componentQName = null;
      
      // Only the first element of the sequence is read; its name, type and occurrence bounds
      // describe every item.
      Element element = complexType.getElement( elementXPath );
      if( element != null )
      {
         item = element.getAttributeValue( "name" );
         componentQName = element.getAttributeValue( "type" );
         minOccurs = element.getAttributeValue( "minOccurs" );
         maxOccurs = element.getAttributeValue( "maxOccurs" );
         
         if( componentQName != null )
            componentQName = element.getQName( componentQName );
      }
      
      // default the component type to anyType
      if( componentQName == null )
      {
         // The prefix bound to the default schema namespace is looked up on the element, or on the
         // complexType when there is none; an empty prefix gives a bare "anyType".
         Element prefixContext = element != null ? element : complexType;
         String prefix = prefixContext.getNamespacePrefix( SchemaProperties.getDefaultSchema() );
         componentQName = prefix+(prefix.equals( "" ) ? "" : ":")+"anyType";
      }
      
      return new ArrayType( namespaces, namespace, name, componentQName, item, minOccurs, maxOccurs );
   } 
}
