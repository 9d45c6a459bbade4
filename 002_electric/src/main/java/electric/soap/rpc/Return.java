/*
 * Models a method's return value, which exists only in the response. The request-side methods
 * write nothing and return null or Value.NULL. The Java class and string conversion come directly
 * from the schema type, with no holder involved. Both isInput and isOutput return false, so
 * SOAPOperation's in and out argument counts never include it.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * represents a return value
 */

public final class Return extends Parameter {

   public Return( SchemaElement element ){
      this( element, false );
   }
   
   public Return( SchemaElement element, boolean bare ){
      super( element, bare );
   }

   /**
    * A SchemaException from the type lookup is rethrown as a ClassNotFoundException carrying its
    * toString text.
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
      return false;
   }

   public boolean isOutput() {
      return false;
   }
   
   public Object getRawObject( Object o ){
      return o;
   }

   public Object valueOf( String string ) throws IOException {
      try {
         return Reflect.valueOf( string, getType().getJavaClassWithCheck() );
      }
      catch ( ClassNotFoundException e ){
         throw new IOException( e.toString() );
      }
   }
   
   /**
    * A return value has no slot in the argument array, so nothing is taken from the invocation.
    */
   public Object valueOf( Object[] args ){
      return null;
   }
   
   public void writeRequest( IWriter writer, Object arg ) throws IOException {
      //no request 
   }

   public void writeResponse( IWriter writer, Object response ) throws IOException {
      writer.writeObject( element, response );   
   }

   /**
    * The caller's arg is ignored. The decoded object is only handed back in the Value, unlike Out,
    * which also stores it into a holder.
    */
   public Value readResponse( IReader reader, Object arg ) throws IOException {    
      Value value = new Value();
      
      if( bare )
         element.readObjectBare( reader, value );
      else
         element.readObject( reader, value );
      
      return value;
   }

   public Value readRequest( IReader reader ) throws IOException {    
      //no request
      return Value.NULL;
   }
}
