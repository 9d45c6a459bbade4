package electric.xml.io;

import static org.junit.Assert.*;

import electric.xml.Document;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;

import java.util.ArrayList;

import org.junit.Test;

/**
 * S1: an object graph written as SOAP-encoded and as literal XML reads back equal. Equal means
 * that writing the graph read back gives the same XML again.
 */
public class ObjectGraphTest
{
	// an order that shares one customer, with arrays, a list and a null
	private static Order newOrder()
	{
		Customer customer = new Customer();
		customer.name = "Ann";
		customer.credit = 12.5;

		Item item = new Item();
		item.name = "saw";
		item.count = 3;

		ArrayList notes = new ArrayList();
		notes.add( "fragile" );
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
		Type arrayType = namespaces.getTypeWithName( itemType.getNamespace(), "ArrayOf" + itemType.getName() );

		EncodedWriter writer = new EncodedWriter( "graph" );
		writer.writeObject( "items", new Item[]{ new Item(), new Item() }, arrayType );
		Item[] items = (Item[])new EncodedReader( new Document( writer.getDocument().toString() ).getRoot() ).readObject( "items" );
		assertEquals( 2, items.length );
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
	private String comment;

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

class Customer
{
	public String name;
	public double credit;
}

class Item
{
	public String name;
	public long count;
}
