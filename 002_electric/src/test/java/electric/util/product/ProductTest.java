package electric.util.product;

import electric.glue.config.GLUEStd;
import electric.xml.io.Namespaces;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starting the platform from config.xml: the shipped home names GLUEStd, which applies EXMLPlus's
 * settings first; they make the standard types and the type factories available; a config.xml
 * without a product element is refused.
 */
public class ProductTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Bean
	{
		public String name;
	}

	@Test
	public void startupConfiguresProductNamedInShippedConfig() throws Exception
	{
		Product.startup();

		assertTrue( Product.getProductConfig() instanceof GLUEStd );
		Namespaces namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		assertEquals( "int", namespaces.getTypeForJavaClass( int.class ).getName() );
		assertTrue( namespaces.getTypeForJavaClass( Bean.class ) instanceof ComplexType );
	}

	@Test
	public void configWithoutProductElementIsRefused() throws Exception
	{
		File webInf = new File( folder.getRoot(), "WEB-INF" );
		webInf.mkdir();
		FileWriter writer = new FileWriter( new File( webInf, "config.xml" ) );
		writer.write( "<config><log>ERROR</log></config>" );
		writer.close();

		try
		{
			ProductUtils.getConfigurator( ProductUtils.getConfigDocument( folder.getRoot().getAbsolutePath() ) );
			fail( "a config.xml without product is refused" );
		}
		catch ( ParseException expected )
		{
			assertTrue( expected.getMessage(), expected.getMessage().startsWith( "product element is missing" ) );
		}
	}
}
