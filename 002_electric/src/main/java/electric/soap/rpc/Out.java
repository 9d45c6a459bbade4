/*
 * Models a parameter returned through a holder object. Nothing is written into the request, and
 * the response value is read into, or written from, the holder's value field. The holder class is
 * resolved from the schema type's Java name and cached, and so is the reflective field, both under
 * the object's lock. Reflection failures in newHolder, setValue and getValue are printed and
 * swallowed, so callers may get null. InOut reuses this holder machinery and adds request
 * handling.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * represents a Holder parameter
 */

public class Out extends Parameter {
   
   /**
    * Both are filled lazily and stay null until the first successful getHolderClass or getField
    * call.
    */
   protected Class holderClass;
   protected Field field;

   public Out( SchemaElement element ){
      this( element, false );
   }
   
   public Out( SchemaElement element, boolean bare ){
      super( element, bare );
   }

   public boolean isInput() {
      return false;
   }
   
   public boolean isOutput() {
      return true;
   }

   public Class getJavaClass() throws ClassNotFoundException {
      return getHolderClass();
   }

   public String getJavaName() throws SchemaException {
      return getHolderClassName();
   }

   /**
    * Needs an accessible no-argument constructor on the holder class; any failure prints the stack
    * trace and returns null.
    */
   public Object newHolder(){
      try {
         return getHolderClass().newInstance();
      }
      catch ( Exception e ){
         e.printStackTrace();
         return null;
      }
   }
   
   public void setValue( Object holder, Object value ){
      try {
         getField().set( holder, value );
      }
      catch ( Exception e ){
         e.printStackTrace();
      }
   }
   
   public Object getValue( Object holder ){
      try {
         return getField().get( holder );
      }
      catch ( Exception e ){
         e.printStackTrace();
         return null;
      }
   }
   /**
    * If Holders.getField throws, field stays null, so the next call retries the lookup. In the
    * meantime, setValue and getValue hit a NullPointerException, which their own catch blocks
    * print and swallow.
    */
   private synchronized Field getField(){
      if ( field != null )
         return field;
      
      try {
         field = Holders.getField( getHolderClass() );
      }
      catch ( Exception e ){
         e.printStackTrace();
      }
      return field;
   }

   public String getHolderClassName() throws SchemaException {
      String name = getType().getJavaName();
      return Holders.getOutHolderClassName( name );
   }
   
   /**
    * Caches only on success. A SchemaException while building the class name becomes a
    * ClassNotFoundException and leaves holderClass null, so a later call tries again.
    */
   public synchronized Class getHolderClass() throws ClassNotFoundException {
      if ( holderClass != null )
         return holderClass;
      
      try {
         return holderClass = ClassLoaders.loadClass( getHolderClassName() );
      }
      catch ( SchemaException e ){
         throw new ClassNotFoundException( e.toString() );
      }
   }

   public Object getRawObject( Object arg ){
      return getValue( arg );
   }
   
   /**
    * Both valueOf forms ignore their input and return an empty holder, because an output-only
    * parameter has no incoming value.
    */
   public Object valueOf( String string ) throws IOException {
      return newHolder();
   }
   
   public Object valueOf( Object[] args ){
      return newHolder();
   }

   public void writeRequest( IWriter writer, Object arg ) throws IOException {
      //no request
   }

   public void writeResponse( IWriter writer, Object response ) throws IOException {
      writer.writeObject( element, getValue( response ) );   
   }

   /**
    * Stores the decoded object into the caller's holder and also returns it in the Value.
    */
   public Value readResponse( IReader reader, Object arg ) throws IOException {    
      Value value = new Value();
      if( bare )
         element.readObjectBare( reader, value );
      else
         element.readObject( reader, value );

      setValue( arg, value.object );   
      return value;
   }

   public Value readRequest( IReader reader ) throws IOException {    
      return new Value( newHolder() );        //no request so we create new holder
   }
}
