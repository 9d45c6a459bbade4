/*
 * newOrder builds one graph that every round trip writes. Each test writes with a writer, parses
 * the text into a new Document and reads it with the matching reader. Where it compares, it writes
 * the result again and expects the same text. The last test turns on SerializeTypeFactory's static
 * java serialization switch and turns it off in finally, because the switch is static. Order,
 * Parcel, Customer and Item are package-private classes used only as data.
 */
package electric.xml.io;

import static org.junit.Assert.*;

import electric.util.Base64;
import electric.xml.Document;
import electric.xml.io.accessors.ObjectAccessor;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeTypeFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * An object graph written as SOAP-encoded and as literal XML reads back equal. Equal means
 * that writing the graph read back gives the same XML again. A java serialized object reads back
 * only as the class it is written for, and only while that class is written so.
 */
public class ObjectGraphTest
{
	// an order that shares one customer, with arrays, a list and a null
	private static Order newOrder()
	{
		// The same customer goes in as both customer and bill-to, and the same item goes in twice,
		// so the graph has shared references.
		Customer customer = new Customer();
		customer.name = "Ann";
		customer.credit = 12.5;

		Item item = new Item();
		item.name = "saw";
		item.count = 3;

		ArrayList notes = new ArrayList();
		notes.add( "fragile" );
		// The list mixes a String and an Integer, so each entry must carry its own type.
		notes.add( new Integer( 7 ) );

		return new Order( "A-1", 2, customer, customer, new Item[]{ item, item }, new int[]{ 4, 5 }, notes );
	}

	@Test
	public void encodedGraphReadsBackWithSharedReferences() throws Exception
	{
		EncodedWriter writer = new EncodedWriter( "graph" );
		writer.writeObject( "order", newOrder() );
		String xml = writer.getDocument().toString();

		Order order = (Order)new EncodedReader( new Document( xml ).getRoot() ).readObject( "order" );

		// Identity, not equality: the encoded form keeps shared references, so one instance comes
		// back where one went in.
		assertSame( order.getCustomer(), order.getBillTo() );
		assertSame( order.getItems()[ 0 ], order.getItems()[ 1 ] );
		assertNull( order.getComment() );

		EncodedWriter again = new EncodedWriter( "graph" );
		again.writeObject( "order", order );
		assertEquals( xml, again.getDocument().toString() );
	}

	@Test
	public void literalGraphReadsBackEqual() throws Exception
	{
		LiteralWriter writer = new LiteralWriter( "graph" );
		writer.writeObject( "order", newOrder() );
		String xml = writer.getDocument().toString();

		Order order = (Order)new LiteralReader( new Document( xml ).getRoot() ).readObject( "order" );

		// Literal XML is checked only for values, not for shared instances.
		assertEquals( "Ann", order.getBillTo().name );
		assertEquals( 5, order.getCodes()[ 1 ] );
		assertNull( order.getComment() );

		LiteralWriter again = new LiteralWriter( "graph" );
		again.writeObject( "order", order );
		assertEquals( xml, again.getDocument().toString() );
	}

	@Test
	public void arrayTypeKnownOnlyByItsNameTakesAnyLength() throws Exception
	{
		Namespaces namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		Type itemType = namespaces.getTypeForJavaClass( Item.class );
		// The array type is found by a formed name, ArrayOf plus the item type's name, in the item
		// type's namespace, not from a Java array class. Written with that type, two items read
		// back as an array of two.
		Type arrayType = namespaces.getTypeWithName( itemType.getNamespace(), "ArrayOf" + itemType.getName() );

		EncodedWriter writer = new EncodedWriter( "graph" );
		writer.writeObject( "items", new Item[]{ new Item(), new Item() }, arrayType );
		Item[] items = (Item[])new EncodedReader( new Document( writer.getDocument().toString() ).getRoot() ).readObject( "items" );
		assertEquals( 2, items.length );
	}

	@Test
	public void writerOfAnotherSchemaVersionWritesTheTypesOfThatVersion() throws Exception
	{
		// The 1999 schema namespace; the writer reports it and still tags strings with the xsd
		// prefix.
		String version = "http://www.w3.org/1999/XMLSchema";
		EncodedWriter writer = new EncodedWriter( "graph", version );
		writer.writeObject( "name", "Ann" );

		assertEquals( version, writer.getVersion() );
		assertEquals( "xsd:string", writer.getElement().getElement( "name" ).getAttributeValue( "xsi:type" ) );
	}

	@Test
	public void nullForManyElementsIsWrittenAsOneNilElement() throws Exception
	{
		// An int element that may repeat without limit, read and written through an
		// ObjectAccessor, with nil allowed. A null value is expected as one codes element with
		// xsi:nil 1, not as no element at all.
		SchemaElement element = new SchemaElement( "codes", new Namespaces( SchemaProperties.getDefaultSchema() ).getTypeForJavaClass( int.class ) );
		element.setMaxOccurs( Integer.MAX_VALUE );
		element.setAccessor( new ObjectAccessor( element ) );
		element.setWriteNil( true );

		EncodedWriter writer = new EncodedWriter( "graph" );
		element.writeObject( writer, null );
		assertEquals( "1", writer.getElement().getElement( "codes" ).getAttributeValue( "xsi:nil" ) );
	}

	@Test
	public void javaSerializedObjectReadsBackOnlyAsTheClassItIsWrittenFor() throws Exception
	{
		// reading a mapping loads the platform's settings first, so they do not undo the switch below
		assertNull( Mappings.getMapping( Parcel.class.getName() ) );
		SerializeTypeFactory.setUseJavaSerialization( true );
		Document document;
		try
		{
			EncodedWriter writer = new EncodedWriter( "graph" );
			// A Date of 5 milliseconds after the epoch.
			writer.writeObject( "parcel", new Parcel( "box", new Date( 5 ) ) );
			document = new Document( writer.getDocument().toString() );

			Parcel parcel = (Parcel)new EncodedReader( document.getRoot() ).readObject( "parcel" );
			assertEquals( "box", parcel.label );
			assertEquals( new Date( 5 ), parcel.sent );

			// Base64 of a serialized Date is put where the Parcel bytes were, and the reader must
			// refuse it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream( bytes ).writeObject( new Date( 5 ) );
			Document other = new Document( document.toString() );
			other.getRoot().getElement( "parcel" ).setText( Base64.toBase64( bytes.toByteArray() ) );
			assertUnread( other );
		}
		finally
		{
			SerializeTypeFactory.setUseJavaSerialization( false );
		}

		// without java serialization the class is written as a bean
		assertUnread( document );
	}

	/**
	 * Passes only when readObject raises an IOException; a result instead reaches fail, which ends
	 * the test with the document in the message.
	 */
	private static void assertUnread( Document document )
	{
		try
		{
			new EncodedReader( document.getRoot() ).readObject( "parcel" );
			fail( "read as java serialized: " + document );
		}
		catch ( IOException expected )
		{
		}
	}
}

/**
 * A bean with private fields, getters only and a private constructor.
 */
class Order
{
	private String id;
	private int quantity;
	private Customer customer;
	private Customer billTo;
	private Item[] items;
	private int[] codes;
	private ArrayList notes;
	/**
	 * No constructor sets comment, so it stays null, and the tests check that the null survives.
	 */
	private String comment;

	/**
	 * Private and without arguments; the readers are expected to build Order from it and fill in
	 * its private fields.
	 */
	private Order()
	{
	}

	Order( String id, int quantity, Customer customer, Customer billTo, Item[] items, int[] codes, ArrayList notes )
	{
		this.id = id;
		this.quantity = quantity;
		this.customer = customer;
		this.billTo = billTo;
		this.items = items;
		this.codes = codes;
		this.notes = notes;
	}

	Customer getCustomer()
	{
		return customer;
	}

	Customer getBillTo()
	{
		return billTo;
	}

	Item[] getItems()
	{
		return items;
	}

	int[] getCodes()
	{
		return codes;
	}

	String getComment()
	{
		return comment;
	}
}

/**
 * Serializable, with no constructor that takes no arguments.
 */
class Parcel implements Serializable
{
	String label;
	Date sent;

	Parcel( String label, Date sent )
	{
		this.label = label;
		this.sent = sent;
	}
}

class Customer
{
	public String name;
	public double credit;
}

class Item
{
	public String name;
	/**
	 * A long, though newOrder sets it from an int.
	 */
	public long count;
}
