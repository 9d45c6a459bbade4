/*
 * The first test writes XML to a UTF-8 file and parses it both from there and from the string,
 * then reads, changes and writes the same tree. At each step it checks that the text it writes
 * parses back to the same text. The second test feeds in three broken inputs, each paired with the
 * line its message must start with.
 */
package electric.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A document is parsed from a string and from a file, navigated, changed and written
 * back to text that parses to the same tree; malformed XML names its line.
 */
public class DocumentTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Covers a default and a prefixed namespace, entity and character references, CDATA, and
	 * comments both outside and inside the root.
	 */
	private static final String XML = "<?xml version='1.0' encoding='UTF-8'?>\n"
		+ "<!-- an order -->\n"
		+ "<order xmlns='urn:orders' xmlns:p='urn:parts' id='7'>\n"
		+ "  <p:item p:code='a&amp;b' qty=\"2\">Bolts &lt;M4&gt; &#65;&#x42;</p:item>\n"
		+ "  <!-- note -->\n"
		+ "  <note><![CDATA[<keep> & raw]]></note>\n"
		+ "</order>\n";

	@Test
	public void parsesNavigatesChangesAndWritesBack() throws Exception
	{
		File file = folder.newFile( "order.xml" );
		FileOutputStream out = new FileOutputStream( file );
		out.write( XML.getBytes( "UTF-8" ) );
		out.close();
		Document document = new Document( file );
		assertEquals( new Document( XML ).toString(), document.toString() );

		Element root = document.getRoot();
		Element item = root.getElement( "urn:parts", "item" );
		assertEquals( "urn:orders", root.getNamespace() );
		assertEquals( "urn:parts", item.getNamespace() );
		assertEquals( "p", item.getNamespacePrefix( "urn:parts" ) );
		// Namespace declarations are attributes too, and they keep the order they were written in.
		Attributes declarations = root.getAttributeObjects();
		assertEquals( "xmlns", declarations.next().getNodeName() );
		assertEquals( "xmlns:p", declarations.next().getNodeName() );
		// The p prefix resolves to urn:parts, joined to the local name with a colon.
		assertEquals( "urn:parts:bolt", item.getQName( "p:bolt" ) );
		assertEquals( "a&b", item.getAttributeValue( "urn:parts", "code" ) );
		assertEquals( "2", item.getAttributeValue( "qty" ) );
		assertEquals( "Bolts <M4> AB", item.getTextString() );
		assertEquals( "<keep> & raw", root.getElement( "note" ).getTextString() );
		// Only item and note count; comments and text are not elements.
		assertEquals( 2, root.getElements().size() );
		assertEquals( "UTF-8", document.getEncoding() );

		root.setAttribute( "id", "8" );
		// The value holds both kinds of quote, so writing must escape one of them for the
		// attribute to parse back.
		root.addElement( "p", "extra" ).setAttribute( "kind", "it's \"new\"" );
		item.setText( "Nuts <M5> & washers" );
		// Removing note leaves the comment before it, as the check below shows.
		root.getElement( "note" ).remove();
		String written = document.toString();
		assertTrue( written, written.startsWith( "<?xml version='1.0' encoding='UTF-8'?>\n<!-- an order -->\n<order" ) );
		assertTrue( written, written.indexOf( "<!-- note -->" ) != -1 );

		Document reparsed = new Document( written );
		assertEquals( written, reparsed.toString() );
		Element again = reparsed.getRoot();
		assertEquals( "8", again.getAttributeValue( "id" ) );
		assertNull( again.getElement( "note" ) );
		assertEquals( "Nuts <M5> & washers", again.getElement( "item" ).getTextString() );
		assertEquals( "it's \"new\"", again.getElement( "urn:parts", "extra" ).getAttributeValue( "kind" ) );

		document.write( file );
		assertEquals( written, new Document( file ).toString() );
	}

	@Test
	public void malformedXmlRaisesParseExceptionNamingTheLine()
	{
		String[] malformed = { "<a>\n<b>\n</a>", "<a>\n\n<p:b/></a>", "<a/>\n<b/>" };
		String[] lines = { "line 3", "line 3", "line 2" };
		for ( int i = 0; i < malformed.length; i++ )
		{
			try
			{
				new Document( malformed[ i ] );
				fail( malformed[ i ] );
			}
			catch ( ParseException exception )
			{
				assertTrue( exception.getMessage(), exception.getMessage().startsWith( lines[ i ] ) );
			}
		}
	}
}
