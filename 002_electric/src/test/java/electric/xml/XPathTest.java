/*
 * Each check runs an XPath from the root or the box and compares the selected items' ids or other
 * elements' names, joined with spaces. The last test expects XPathException for three malformed
 * expressions and for a prefix no element declares.
 */
package electric.xml;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * XPaths select the expected elements and attributes of a document.
 */
public class XPathTest
{
	/**
	 * Items 1 and 2 sit under shop, item 3 sits inside box, and tag is in the x namespace.
	 */
	private static final String XML = "<shop xmlns:x='urn:x'>"
		+ "<item id='1' kind='tool'><name>hammer</name></item>"
		+ "<item id='2' kind='food'><name>apple</name></item>"
		+ "<box><item id='3' kind='tool'><name>saw</name></item></box>"
		+ "<x:tag x:v='q'/>"
		+ "</shop>";

	// returns the ids of the selected elements
	private static String ids( Element element, String xpath )
	{
		StringBuffer buffer = new StringBuffer();
		Elements elements = element.getElements( new XPath( xpath ) );
		while ( elements.hasMoreElements() )
		{
			Element next = elements.next();
			buffer.append( next.hasName( null, "item" ) ? next.getAttributeValue( "id" ) : next.getName() ).append( ' ' );
		}
		return buffer.toString().trim();
	}

	@Test
	public void selectsNodes() throws Exception
	{
		Element root = new Document( XML ).getRoot();
		Element box = root.getElement( "box" );
		// // starts from the document root, so even from box it finds all three items.
		assertEquals( "1 2 3", ids( box, "//item" ) );
		assertEquals( "1 2 box tag", ids( root, "*" ) );
		assertEquals( "2", ids( root, "item[2]" ) );
		assertEquals( "2", ids( root, "//item[2]" ) ); // box has no second item
		assertEquals( "1 3", ids( root, "//item[@kind='tool']" ) );
		// != also picks box and tag, which have no kind attribute.
		assertEquals( "2 box tag", ids( root, "*[@kind!='tool']" ) );
		assertEquals( "3", ids( root, "//name[text()='saw']/.." ) );
		assertEquals( "1", root.getAttributeValue( new XPath( "item/@id" ) ) );
		assertEquals( "apple", root.getTextString( new XPath( "item[@id='2']/name" ) ) );
		assertEquals( "q", root.getAttributeValue( new XPath( "x:tag/@x:v" ) ) );
	}

	@Test
	public void badXPathRaisesXPathException() throws Exception
	{
		// An unclosed predicate, an unquoted literal and a bare word used as a predicate.
		String[] bad = { "item[@kind='tool'", "item[text()=saw]", "item[first]" };
		for ( int i = 0; i < bad.length; i++ )
		{
			try
			{
				new XPath( bad[ i ] );
				fail( bad[ i ] );
			}
			catch ( XPathException exception )
			{
			}
		}
		try
		{
			new Document( XML ).getRoot().getElement( new XPath( "y:tag" ) );
			fail( "unbound prefix" );
		}
		catch ( XPathException exception )
		{
		}
	}
}
