package electric.soap.rpc;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.ObjectAccessor;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * represents an rpc parameter
 */

public abstract class Parameter {
   
   protected SchemaElement element;
   protected boolean bare;
   
   /**
    * element must be non-null, because it is used right away.
    */
   public Parameter( SchemaElement element, boolean bare ){
      this.element = element;
      this.bare = bare;
      // Every parameter replaces the element's accessor with an ObjectAccessor and turns on nil
      // writing, so a null value is written as a nil element instead of being left out.
      element.setAccessor( new ObjectAccessor(element) );
      element.setWriteNil( true );
   }
   
   public String toString(){
      return new StringBuffer()
         .append(getClass())
         .append("( ")
         .append(element)
         .append(" )")
         .toString();
   }
   
   //the java type of the parameter
   public abstract Class getJavaClass() throws ClassNotFoundException;
   public abstract String getJavaName() throws SchemaException;
   
   public boolean isBare(){
      return bare;
   }
   
   public void setBare( boolean bare ){
      this.bare = bare;
   }   
   
   public SchemaElement getSchemaElement() throws SchemaException {
      return element;
   }
   
   public Type getType() throws SchemaException {   
      return element.getType();
   }
   
   public String getName(){
      return element.getName();
   }
   
   public String getNamespace(){
      return element.getNamespace();
   }
   
   public abstract boolean isInput(); //arg passed into the ws
   public abstract boolean isOutput(); //holder returned by the ws
   
   /**
    * For holder parameters this unwraps the holder, and for the others it returns arg unchanged.
    */
   public abstract Object getRawObject( Object arg );   //get raw object, ie not holder

   public abstract Object valueOf( String string ) throws IOException;  //parse from string
   /**
    * args holds only the input arguments, in request order; requestIndex counts from 1 within it.
    */
   public abstract Object valueOf( Object[] args );      //extract from method invocation, only applies to ins
   
   //writes soap method invocation parameter
   public abstract void writeRequest( IWriter writer, Object arg ) throws IOException;
   
   //writes soap return parameter
   public abstract void writeResponse( IWriter writer, Object response ) throws IOException;
   
   //reads response returned by a wsdl call and updates holder with new values
   public abstract Value readResponse( IReader reader, Object arg ) throws IOException;
   
   //reads parameters and returns holder arg
   public abstract Value readRequest( IReader reader ) throws IOException;
}
