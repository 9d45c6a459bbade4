/*
 * Models a parameter that only travels into the call. It is written into the request and read back
 * out of it, but it adds nothing to the response. Its Java class comes straight from the schema
 * type, and valueOf(Object[]) takes the argument from the invocation array by a one-based
 * position. The bare flag chosen at construction decides whether the schema element is read by its
 * bare or its wrapped path.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public final class In extends Parameter {
   
   /**
    * One-based: valueOf(Object[]) subtracts one, so a requestIndex of 2 reads args[1]. A value of
    * zero, or one past args.length, throws ArrayIndexOutOfBoundsException.
    */
   public int requestIndex; //index in rpc method invocation starting at 1
   
   public In( SchemaElement element, int requestIndex ){
      this( element, requestIndex, false );
   }
   
   public In( SchemaElement element, int requestIndex, boolean bare ){
      super( element, bare );
      this.requestIndex = requestIndex;
   }

   /**
    * A SchemaException from the type lookup is rethrown as a ClassNotFoundException that carries
    * only its toString text.
    */
   public Class getJavaClass() throws ClassNotFoundException {
      try {
         return getType().getJavaClassWithCheck();
      }
      catch ( SchemaException e ){
         throw new ClassNotFoundException( e.toString() );
      }
   }

   public String getJavaName() throws SchemaException {
      return getType().getJavaName();
   }

   public boolean isInput() {
      return true;
   }

   public boolean isOutput() {
      return false;
   }

   public Object getRawObject( Object arg ){
      return arg;
   }
   
   public Object valueOf( String value ) throws IOException {
      try {
         return Reflect.valueOf( value, getType().getJavaClassWithCheck() );
      }
      catch ( ClassNotFoundException e ){
         throw new IOException( e.toString() );
      }
   }
   
   public Object valueOf( Object[] args ){
      return args[ requestIndex - 1 ];
   }

   public void writeRequest( IWriter writer, Object arg ) throws IOException {
      writer.writeObject( element, arg );
   }

   public void writeResponse( IWriter writer, Object response ) throws IOException {
      //no response
   }

   /**
    * Returns the shared Value.NULL rather than a new Value, since an input-only parameter has no
    * holder to update.
    */
   public Value readResponse( IReader reader, Object arg ) throws IOException {
      //no holder returned so no response
      return Value.NULL;
   }

   /**
    * Reads into a fresh Value that the schema element fills in. When bare is true, readObjectBare
    * is used; SOAPOperation sets this for document-style parts that have no wrapping element.
    */
   public Value readRequest( IReader reader ) throws IOException {    
      Value value = new Value();
      if( bare )
         element.readObjectBare( reader, value );
      else
         element.readObject( reader, value );
      return value;
   }
}
