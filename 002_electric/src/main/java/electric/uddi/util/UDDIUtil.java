/*
 * Static helpers that build and read UDDI SOAP messages and move arrays of entries through IWriter
 * and IReader. wrap completes the writer's request element and puts it in a new Envelope and Body
 * Document. unwrap returns the first element of a received body. checkVersion rejects a generic
 * that does not match.
 */
package electric.uddi.util;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.uddi.IUDDIConstants;
import electric.uddi.UDDIException;
import electric.util.product.Product;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XMLDecl;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Array;

public final class UDDIUtil implements IUDDIConstants, ISOAPConstants
{
   static
   { 
      // Runs Product.startup once, when the class is loaded, before any helper runs.
      Product.startup(); 
   }
   
   
   public static Document wrap( IWriter writer, String operator, String generic )
   {
      writer.writeAttribute( "generic", generic );
      // Only "1.0" selects the version 1 namespace, and any other value selects version 2. generic
      // must not be null, because equals is called on it.
      writer.writeNamespace( "", generic.equals( "1.0" ) ? "urn:uddi-org:api" : "urn:uddi-org:api_v2" );
      if( operator != null )
         writer.writeAttribute( "operator", operator );

      Document document = new Document();
      document.addChild( new XMLDecl( Document.DECLARATION ) );
      Element envelope = document.newRoot();
      envelope.setNamespace( "", "http://schemas.xmlsoap.org/soap/envelope/" );
      envelope.setName( "Envelope" );

      Element body = envelope.addElement( "Body" );
      body.addElement( writer.getElement() );

      return document;
   }

   
   public static Element unwrap( SOAPMessage message )
   {  
      // Treats the body's first element child as the request element.
      return message.getBody().getFirstElement();
   }

   
   public static void writeList( IWriter writer, String name, ISerializable[] members ) throws IOException
   {
      writeList( writer.writeElement( name ), members );
   }

   
   public static void writeList( IWriter writer, ISerializable[] members ) throws IOException
   {
      for( int i=0; i<members.length; i++ )
         members[i].write( writer );
   }

  
   public static void writeStringList( IWriter writer, String name, String[] strings )
   {
      for( int i=0; i<strings.length; i++ )
         writer.writeString( name, strings[i] );
   }
   
   
   public static Object readList( IReader reader, Class component )
   {
      // A missing list element reads as an empty array of the component type, not as null.
      if( reader == null )
         return Array.newInstance( component, 0 );
      
      return readList( reader.getReaders(), component );
   }

   
   public static Object readList( IReader[] readers, Class component )
   {
      Object result = Array.newInstance( component, readers.length ); 
      try
      {
         for( int i=0; i<readers.length; i++ )
         {
            // component must implement ISerializable and have a public no-argument constructor.
            // Each reader fills one new instance.
            Object object = component.newInstance();
            ((ISerializable)object).read( readers[i] );
            Array.set( result, i, object );
         }         
      }
      catch( Exception e )
      {
         // Any failure returns null instead of a partly filled array, so callers must handle null.
         e.printStackTrace();
         return null;
      }
      
      return result;
   }


   public static String[] getTexts( IReader reader, String name )
   {
      Elements elements = reader.getElement().getElements( name );
      String[] texts = new String[elements.size()];
      for( int i=0; i<texts.length; i++ )
         texts[i] = elements.next().getTextString();
      
      return texts;
   }   

   public static void checkVersion( String version, String generic ) throws UDDIException
   {
      // version must not be null. Any difference from generic throws UDDIException carrying
      // E_unsupported.
      if( !version.equals( generic ) )
         throw new UDDIException( E_unsupported );
   }

}
