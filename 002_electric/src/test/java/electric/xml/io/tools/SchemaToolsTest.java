/*
 * Runs the schema tools end to end in a temporary folder. A bean compiled with the system compiler
 * goes through Java2Schema into schemas. The resulting Book.xsd and a hand-written Point.xsd then
 * go through Schema2Java into java, and the generated Book.java is compiled back into classes. The
 * second test stays in this JVM: it parses a schema into types and writes one type into a fresh
 * schema element.
 */
package electric.xml.io.tools;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Java2Schema on a bean writes an .xsd and a .map; Schema2Java reads the .xsd back into Java
 * source and a .map, and the source compiles. The tools run as their users run them, each in a
 * java process of its own (they exit on error and read map files from the working directory).
 * A schema read with an element of anonymous type is written back with its occurrence.
 */
public class SchemaToolsTest
{
	/**
	 * TemporaryFolder gives each test a new root directory and deletes it afterwards, so outputs
	 * of separate runs never meet.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void java2SchemaOutputReadsBackIntoJavaThatCompiles() throws Exception
	{
		File root = folder.getRoot();
		File classes = new File( root, "classes" );
		File schemas = new File( root, "schemas" );
		File java = new File( root, "java" );
		classes.mkdir();
		schemas.mkdir();
		java.mkdir();

		File bean = new File( root, "Book.java" );
		write( bean, "package demo; public class Book { public String title; public int pages; public double price; public boolean signed; public java.util.Date published; }" );
		// Exit code 0 means the compile succeeded; the class lands in classes/demo, which the
		// class path built next adds.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, new String[]{ "-d", classes.getPath(), bean.getPath() } ) );

		String classPath = System.getProperty( "java.class.path" ) + File.pathSeparator + classes.getPath();
		// The working directory is schemas and both output options are '.', so Book.xsd and
		// Book.map are expected there.
		assertEquals( 0, run( schemas, classPath, new String[]{ "electric.xml.io.tools.Java2Schema", "demo.Book", "-d", ".", "-o", "." } ) );
		assertTrue( new File( schemas, "Book.xsd" ).exists() );
		// The child process shares no state with this JVM, so the map is read here before
		// demo.Book can be looked up.
		Mappings.readMappings( new File( schemas, "Book.map" ).getPath() );
		assertNotNull( Mappings.getMapping( "demo.Book" ) );

		// every url given is processed
		write( new File( schemas, "Point.xsd" ), "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:point'>"
			+ "<complexType name='Point'><sequence><element name='x' type='int'/></sequence></complexType></schema>" );
		// Both schema paths come before the options; -p gen sets the package, which the
		// gen/Book.class check below relies on.
		assertEquals( 0, run( java, classPath, new String[]{ "electric.xml.io.tools.Schema2Java", new File( schemas, "Book.xsd" ).getPath(), new File( schemas, "Point.xsd" ).getPath(), "-p", "gen", "-d", "." } ) );
		assertTrue( new File( java, "Book.map" ).exists() );
		assertTrue( new File( java, "Point.map" ).exists() && new File( java, "Point.java" ).exists() );
		// the schema may also be named by a file: URL
		assertNotNull( Schema2Java.loadResource( new File( schemas, "Book.xsd" ).toURI().toString() ) );
		// Only Book.java is compiled; for Point.java the test only checks that the file exists.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, new String[]{ "-d", classes.getPath(), new File( java, "Book.java" ).getPath() } ) );
		assertTrue( new File( classes, "gen/Book.class" ).exists() );
	}

	@Test
	public void anonymousElementTypeKeepsItsOccurrenceWhenWritten() throws Exception
	{
		String xsd = "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:cart'>"
			+ "<complexType name='Cart'><sequence><element name='line' minOccurs='0' maxOccurs='unbounded'>"
			+ "<complexType><sequence><element name='sku' type='string'/></sequence></complexType></element></sequence></complexType></schema>";
		// Index 0 takes the first type the schema reports, which the test expects to be Cart.
		Type cart = new Schema( new Namespaces( SchemaProperties.getDefaultSchema() ), new Document( xsd ).getRoot() ).getSchemaTypes()[ 0 ];

		Element written = new Document( "<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:cart'/>" ).getRoot();
		// Writes Cart into the empty target schema, so the XPath below is relative to that schema
		// root.
		cart.writeSchema( written );
		Element line = written.getElement( new XPath( "complexType/sequence/element" ) );
		assertEquals( "0", line.getAttributeValue( "minOccurs" ) );
		assertEquals( "unbounded", line.getAttributeValue( "maxOccurs" ) );
	}

	private static int run( File dir, String classPath, String[] args ) throws IOException, InterruptedException
	{
		// Four fixed slots (launcher, property, -cp, class path) come before the tool's arguments;
		// three arguments make a 7-entry command.
		String[] command = new String[ args.length + 4 ];
		command[ 0 ] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		// If electric.home is unset in this JVM, string concatenation passes the text null.
		command[ 1 ] = "-Delectric.home=" + System.getProperty( "electric.home" );
		command[ 2 ] = "-cp";
		command[ 3 ] = classPath;
		System.arraycopy( args, 0, command, 4, args.length );

		// inheritIO sends the child's output to the test log; waitFor blocks until the child exits
		// and returns the status callers compare with 0.
		return new ProcessBuilder( command ).directory( dir ).inheritIO().start().waitFor();
	}

	private static void write( File file, String text ) throws IOException
	{
		FileWriter writer = new FileWriter( file );
		writer.write( text );
		writer.close();
	}
}
