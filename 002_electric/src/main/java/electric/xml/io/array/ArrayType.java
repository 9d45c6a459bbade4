/*
 * Represents an array as a schema type, either SOAP-encoded or literal, whose component type is
 * held directly or as a QName that getComponentType resolves through the namespaces on first use.
 * maxOccurs and minOccurs hold one entry per dimension, and -1 marks an unbounded dimension;
 * getJavaClass and getJavaName build the Java array class and name from the component type and the
 * dimension count. getArrayTypeQName walks a concrete value to produce strings such as "T[3,2]",
 * recursing into nested array component types, and getDimensions and getComponentQName parse such
 * strings back. writeSchema emits a complexType restricting the SOAP encoding Array, while reading
 * and writing values is handed to the IReader and IWriter contexts.
 */
package electric.xml.io.array;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class ArrayType extends Type
{
        // the component type
        private Type      componentType;

        // the component type's QName
        private String    componentQName;
        
        private String    item="i";   

        // the min number of elements that should be represented
        private int       minOccurs[]={0};

        // the max number of elements that should be represented
        private int       maxOccurs[]={-1};

        /**
         * Builds the generic soap-encoding Array type with the given any-type as its component and
         * Void as its Java class, keeping the default single unbounded dimension.
         */
        public ArrayType( AnyType componentType )
        {
                super( new Schema( "http://schemas.xmlsoap.org/soap/encoding/" ), "Array", Void.class );
                this.componentType = componentType;
        }

        /**
         * The schema namespace comes from the component class's Java package, and the name is set
         * only once the component type is known, so a component type named "Int" gives
         * "ArrayOfInt"; the dimensions stay at the default single unbounded one.
         */
        public ArrayType( Namespaces namespaces, Class javaClass )
                throws SchemaException
        {
                super( getSchemaForArray( namespaces, javaClass ), "", javaClass );
                setDominant( true );
               
                Class componentClass = javaClass.getComponentType();
                componentType = namespaces.getTypeForJavaClass( componentClass );
                setName( "ArrayOf"+componentType.getName() );
        }

        /**
         * The dimensions array becomes maxOccurs by reference, and minOccurs gets one zero per
         * dimension.
         */
        public ArrayType( Namespaces namespaces, Class javaClass, int dimensions[], String namespace, String name )
                throws SchemaException
        {
                super( new Schema( namespaces, namespace ), name, javaClass );
                setDominant( true );
               
                Class componentClass = javaClass.getComponentType();
                componentType = namespaces.getTypeForJavaClass( componentClass );
                maxOccurs = dimensions;
                minOccurs = new int[dimensions.length];                
        }
        
        /**
         * Used for literal arrays, where the Java class is left null for getJavaClass to derive
         * later; a maxOccurs of "5" gives {5}, while null, "unbounded" or "*" keep {-1}, and
         * non-numeric bounds make Integer.parseInt throw NumberFormatException.
         */
        public ArrayType( Namespaces namespaces, String namespace, String name, String componentQName, String item, String minOccurs, String maxOccurs )
        {
                super( new Schema( namespaces, namespace ), name, null );
                setDominant( true );
               
                this.componentQName = componentQName;
                
                if( minOccurs != null )
                   this.minOccurs =  new int[]{ Integer.parseInt(minOccurs) };  
                
                if( maxOccurs!=null && !maxOccurs.equals( "unbounded" ) && !maxOccurs.equals( "*" ))
                   this.maxOccurs =  new int[]{ Integer.parseInt(maxOccurs) };  
        }        
        
        /**
         * The component type is only named here and is resolved on the first getComponentType
         * call.
         */
        public ArrayType( Namespaces namespaces, String namespace, String name, String componentQName, int[] dimensions )
        {
                super( new Schema( namespaces, namespace ), name, null );
                setDominant( true );
               
                this.componentQName = componentQName;
                
                maxOccurs = dimensions;
                minOccurs = new int[dimensions.length];  
        }        

        public String toString()
        {
                try
                {
                        // getComponentType may resolve the component here and throw
                        // SchemaException, which the catch turns into a short description instead
                        // of propagating.
                        return "ArrayType( name="+getNamespace()+":" + name + ", componentType=" + getComponentType() + ", dimensions=["+getDimensionsAsString()+"]"   + " )";
                }
                catch( SchemaException exception )
                {
                        return "ArrayType( "+exception+" )";
                }
        }

        /**
        * indicates that this primitive does not have to be explicitly included in a WSDL
        */
        public boolean isStandard()
        {
                return getNamespaces() == null;
        }

        public void addDependencies( Vector dependencies )
                throws SchemaException
        {
                // Asking for the component type can trigger its lazy QName lookup, so this may
                // throw SchemaException.
                dependencies.addElement( getComponentType() );
        }
        
        public String getComponentQName()
        {
           return componentQName;
        }

        public synchronized Type getComponentType()
                throws SchemaException
        {
                // Once resolved, the component type is cached and componentQName is no longer
                // consulted.
                if( componentType == null )
                    componentType = getNamespaces().getTypeWithQName( componentQName );
            
                return componentType;
        }

        public synchronized Class getJavaClass()
        {
                // Any exception while deriving the class, such as an unresolvable component, is
                // swallowed and leaves javaClass null, so a later call tries again.
                if( javaClass == null )
                {
                        try
                        {
                                Class componentClass = getComponentType().getJavaClass();
                               
                                // special case of unbound dimension
                                if( ArrayUtil.indexOf( -1, maxOccurs )!=-1)
                                {
                                        // use dynamic approach to creatin javaClass
                                        Object array = java.lang.reflect.Array.newInstance( componentClass, new int[maxOccurs.length] );
                                        javaClass = array.getClass();
                                }
                                else
                                {
                                        // With fixed bounds an array of those sizes is allocated
                                        // only for its class, e.g. {3,2} over int yields the
                                        // int[][] class.
                                        Object array = Array.newInstance( componentClass, maxOccurs );
                                        javaClass = array.getClass();
                                }
                        }
                        catch( Exception e )
                        {}
                }
                return javaClass;
        } 
        
        public synchronized String getJavaName()
                throws SchemaException
        {
                if( javaName != null )
                    return javaName;
                    
                // The name is the component's Java name plus one "[]" per dimension, e.g. "int"
                // with two dimensions gives "int[][]", cached in javaName.
                StringBuffer buffer = new StringBuffer();
                buffer.append( getComponentType().getJavaName() );
                for( int i=0; i<maxOccurs.length; i++ )            
                    buffer.append( "[]" );

                javaName = buffer.toString();
                
                return javaName;
        }

        public int[] getMaxOccurs()
        {
                return maxOccurs;
        }
        
        private String getDimensionsAsString()
        {
                StringBuffer buffer = new StringBuffer();
                for( int i=0; i<maxOccurs.length; i++ )
                {
                        if( i > 0 )
                            buffer.append( "," );                        
                        // Unbounded dimensions print as blanks, so {-1,3} becomes ",3".
                        if( maxOccurs[i] >= 0 )
                            buffer.append( maxOccurs[i] );
                }
                
                return buffer.toString();
        }
      
        /**
         * gets the array type QName for the given object and dimensionality.
         */
        public String getArrayTypeQName( Object object, Element elementContext, int dimensions[] )
                throws IOException
        {                      
        try
        {
                // The dimensions array is overwritten with actual sizes, so callers pass a clone
                // of maxOccurs. For a new int[3][2] with {-1,-1}, level one records 3 and descends
                // into the first row, level two records 2, and the result is the component name
                // followed by "[3,2]".
                Type  componentType = getComponentType();
                StringBuffer buffer = new StringBuffer();
                
                buffer.append( "[" );
                Object node = object;
                for( int i=0; i<dimensions.length; i++ )
                {
                        if( i > 0 )
                                buffer.append( "," );
                                        
                        if( node != null )
                        {
                                int size = Array.getLength( node );
                                // A fixed bound smaller than the actual length is rejected, while
                                // -1 or 0 (no fixed size) accepts any length.
                                if( dimensions[i] > 0 && dimensions[i] < size )
                                        throw new IOException( "array too large for the dimensions specified in the wsdl." );
                                
                                if( size == 0 )
                                {
                                        dimensions[i] = 0;
                                        node = null;
                                }
                                else
                                {
                                        Object next = Array.get( node, 0 );
                                        // Descends into the first non-null element so deeper sizes
                                        // can be measured; if all are null the node becomes null
                                        // and deeper levels are not measured.
                                        for( int j=0; j<size && next == null; j++ )
                                                next = Array.get( node, j );
                                
                                        dimensions[i] = size;
                                        node = next;
                                }
                        }
                        else if( dimensions[i] == -1 )
                                dimensions[i] = 0;
                                        
                        if( dimensions[i] != 0 )
                                buffer.append( dimensions[i] );
                }
                        
                // A nested array component computes its own QName from the innermost reached node
                // using a clone of its own bounds, so its stored maxOccurs stay intact; the
                // result, e.g. "T[2]", is placed before this level's brackets.
                if( componentType instanceof ArrayType )
                {
                        String childQName = ((ArrayType)componentType).getArrayTypeQName( node, elementContext, ((ArrayType)componentType).getMaxOccurs().clone() );
                        buffer.insert( 0, childQName );
                }
                else  
                {
                        String componentQName = componentType.getName(elementContext);
                        buffer.insert( 0, componentQName );
                }
                buffer.append( "]" );
                                
                return buffer.toString();
        }
        catch( Throwable throwable )
        {
           // Checked exceptions such as SchemaException from getComponentType escape unchanged
           // even though only IOException is declared.
           throw rethrow( throwable );
        }
        }
        
        
        public static String getComponentQName( String arrayQName )
        {
                // Everything before the last '[' is the component, so "T[3][2]" gives "T[3]", and
                // a name with no bracket gives null.
                int location = arrayQName.lastIndexOf( '[' ); 
                return location==-1 ? null : arrayQName.substring( 0, location );
        }        
        
        public static int[] getDimensions( String arrayQName )
                throws IllegalArgumentException,
                       NumberFormatException
        {
                // Only the last bracket group is parsed; a missing '[' or a ']' before it is
                // rejected.
                int open = arrayQName.lastIndexOf( '[' ); 
                int close = arrayQName.lastIndexOf( ']' ); 
       
                if( open == -1 || close < open )
                    throw new IllegalArgumentException( "malformed arrayQName "+arrayQName );

                int dimensions[] = new int[0];
                // Each comma-separated slot becomes one entry and blank slots become -1, so
                // "T[3,,2]" yields {3,-1,2} and "T[]" yields {-1}; non-numeric slots throw
                // NumberFormatException.
                for( int i=open; i != close; )
                {                
                        int next = arrayQName.indexOf( ',', i+1 );
                        if( next == -1 )
                            next = close;
                            
                        String number = arrayQName.substring( i+1, next ).trim();
                        int size = number.equals( "" ) ? -1 : Integer.parseInt( number );
                        dimensions = ArrayUtil.addElement( dimensions, size );
                        
                        i = next;
                }
                
                return dimensions;
        }

   public void writeSchema( Element context )
      throws SchemaException
   {                           
      // Existing prefixes for the SOAP encoding and WSDL namespaces are reused, with "soapenc" and
      // "wsdl" as defaults.
      String encodingPrefix = Namespaces.getPrefix( context, "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
      String wsdlPrefix = Namespaces.getPrefix( context, "http://schemas.xmlsoap.org/wsdl/", "wsdl" );
      
      // <complexType name="ArrayOfByte">
      Element schemaElement = context.addElement( "complexType" );
      schemaElement.setAttribute( "name", getName() );
      
      // <complexContent>
      schemaElement = schemaElement.addElement( "complexContent" );
      
      // <restriction base="SOAP-ENC:Array">
      schemaElement = schemaElement.addElement( "restriction" );
      schemaElement.setAttribute( "base", encodingPrefix+":Array" );
      
      // <attribute ref="SOAP-ENC:arrayType" 
      schemaElement = schemaElement.addElement( "attribute" );
      String arrayTypeRef = encodingPrefix+":arrayType";
      schemaElement.setAttribute( "ref", arrayTypeRef );
      
      // wsdl:arrayType="SOAP-ENC:byte[]" 
      try
      {
         // With no value only fixed bounds appear, so unbounded dimensions print as "[]"; the
         // clone keeps maxOccurs from being overwritten, and any IOException is rewrapped as
         // SchemaException.
         String arrayTypeQName = getArrayTypeQName( null, context, getMaxOccurs().clone() );
         schemaElement.setAttribute( wsdlPrefix, "arrayType", arrayTypeQName );
      }
      catch( IOException exception )
      {
         throw new SchemaException( "array type failed with exception: "+exception.getMessage() );
      }
   }   
   
   public void writeType( IWriter context )
      throws IOException
   {
      String prefix = Namespaces.getPrefix( context.getElement(), "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
      // Values are typed on the wire as the encoding namespace's Array, whatever this type's own
      // name is.
      context.writeType( prefix+":Array" );
   }
   
   public void writeObject( IWriter context, Object object )
      throws IOException
   {
      // Element-by-element writing and reading are left to the context, which receives this type
      // for its component type and bounds.
      context.writeArray( this, object );
   }
   
   public void readObject( IReader context, Value value )
      throws IOException
   {
      context.readArray( this, value );
   }

   private static Schema getSchemaForArray( Namespaces namespaces, Class javaClass )
      throws SchemaException
   {
      Class componentClass = javaClass.getComponentType();
      // The namespace is the one Mappings gives for the package of the component class's name.
      return new Schema( namespaces, Mappings.getNamespace( Strings.getJavaPackage( componentClass.getName() )));
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow( Throwable exception )
      throws T
   {
      // The cast is unchecked and erased, so the original throwable is thrown as-is; the
      // RuntimeException return type only lets callers write throw rethrow(...).
      throw (T)exception;
   }

}
