/*
 * Models a parameter that is both sent and returned, carried in a holder object whose value field
 * is managed by Out. Like In, it takes a one-based request position, but it wraps values in a new
 * holder, whether they come from a string, from the invocation array or from reading the request.
 * When writing, it unwraps the holder. When reading a response, it stores the decoded object back
 * into the caller's holder.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * represents a Holder parameter
 */

public final class InOut extends Out {
   
   public int requestIndex; //index in rpc method invocation starting at 1
   
   public InOut( SchemaElement element, int requestIndex ){
      this( element, requestIndex, false );
   }
   
   public InOut( SchemaElement element, int requestIndex, boolean bare ){
      super( element, bare );
      this.requestIndex = requestIndex;
   }

   public boolean isInput() {
      return true;
   }
   
   /**
    * The string is converted to the schema type's Java class before it is placed into a freshly
    * created holder.
    */
   public Object valueOf( String string ) throws IOException {
      try {
         Class javaClass = getType().getJavaClassWithCheck();
         Object arg = newHolder();
         setValue( arg, Reflect.valueOf( string, javaClass ) );
         return arg;
      }
      catch ( ClassNotFoundException e ){
         throw new IOException( e.toString() );
      }
   }
   
   public Object valueOf( Object[] args ){
      Object arg = newHolder();
      setValue( arg, args[ requestIndex - 1 ] );
      return arg;
   }

   /**
    * Uses the in-out holder naming from Holders, where Out uses the out-only naming for the same
    * Java type name.
    */
   public String getHolderClassName() throws SchemaException {
      String name = getType().getJavaName();
      return Holders.getInOutHolderClassName( name );
   }
   
   public void writeRequest( IWriter writer, Object arg ) throws IOException {
      writer.writeObject( element, getValue( arg ) ); 
   }

   public void writeResponse( IWriter writer, Object response ) throws IOException {
      writer.writeObject( element, getValue( response ) );   
   }

   public Value readResponse( IReader reader, Object arg ) throws IOException {    
      Value value = new Value();
      if( bare )
         element.readObjectBare( reader, value );
      else
         element.readObject( reader, value );
      
      // Updates the caller's holder in place, while the returned Value carries the raw decoded
      // object, not the holder.
      setValue( arg, value.object );   
      return value;
   }

   public Value readRequest( IReader reader ) throws IOException {    
      Value value = new Value();
      if( bare )
         element.readObjectBare( reader, value );
      else
         element.readObject( reader, value );
      
      // The server side gets a new holder wrapping the decoded object, so this Value carries the
      // holder rather than the raw value that readResponse returns.
      Object holder = newHolder();
      setValue( holder, value.object );   
      return new Value( holder );
   }
}
