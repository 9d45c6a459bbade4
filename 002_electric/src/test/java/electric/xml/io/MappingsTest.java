/*
 * Each test writes map text into the temporary folder, either as a file or as entries of a jar,
 * and hands the path to Mappings.readMappings. It then checks the schema name a class gets, or
 * reads XML of a mapped type. Point and Spot are separate classes, so each check sees only the
 * mapping its own test made.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Map files read from a folder and a jar: a class entry maps a java class to its schema name, and
 * one naming a class that is not there fails when XML of that type is read.
 */
public class MappingsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Point
	{
		public int x;
	}

	public static class Spot
	{
		public int y;
	}

	@Test
	public void mapFileInFolderMapsClassToSchemaName() throws Exception
	{
		// java names the class, and name and namespace give its schema name, so the QName is
		// urn:maps-test:Place.
		write( "points.map", "<mappings><class java='" + Point.class.getName() + "' name='Place' namespace='urn:maps-test'/></mappings>" );
		Mappings.readMappings( folder.getRoot().getAbsolutePath() );

		Type type = new Namespaces( SchemaProperties.getDefaultSchema() ).getTypeForJavaClass( Point.class );
		assertEquals( "urn:maps-test:Place", type.getQName() );
	}

	@Test
	public void mapEntryThatDoesNotParseLeavesTheOtherEntriesOfItsJar() throws Exception
	{
		File jar = new File( folder.getRoot(), "maps.jar" );
		ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( jar ) );
		// broken.map stops inside a tag and comes before spots.map, so reading must go on past a
		// failed entry.
		zip.putNextEntry( new ZipEntry( "broken.map" ) );
		zip.write( "<mappings><class".getBytes() );
		zip.putNextEntry( new ZipEntry( "spots.map" ) );
		zip.write( ( "<mappings><class java='" + Spot.class.getName() + "' name='Spot' namespace='urn:maps-test'/></mappings>" ).getBytes() );
		zip.close();
		Mappings.readMappings( jar.getAbsolutePath() );

		Type type = new Namespaces( SchemaProperties.getDefaultSchema() ).getTypeForJavaClass( Spot.class );
		assertEquals( "urn:maps-test:Spot", type.getQName() );
	}

	@Test
	public void mapFileNamingMissingClassFailsOnRead() throws Exception
	{
		// readMappings raises nothing for a class that cannot be found; the failure only shows
		// when a value of that type is read.
		write( "missing.map", "<mappings><class java='no.such.Missing' name='Missing' namespace='urn:maps-test'/></mappings>" );
		Mappings.readMappings( folder.getRoot().getAbsolutePath() );

		// The xsi namespace is the default schema plus -instance, and xsi:type points at the
		// mapped name Missing.
		Document document = new Document( "<r xmlns:xsi='" + SchemaProperties.getDefaultSchema() + "-instance' xmlns:t='urn:maps-test'><x xsi:type='t:Missing'/></r>" );
		try
		{
			new EncodedReader( document.getRoot() ).readObject( "x" );
			fail( "a type whose class is missing cannot be read" );
		}
		catch ( IOException expected )
		{
			assertTrue( expected.getMessage(), expected.getMessage().indexOf( "no mapping to a java class" ) != -1 );
		}
	}

	private void write( String name, String text ) throws IOException
	{
		FileWriter writer = new FileWriter( new File( folder.getRoot(), name ) );
		writer.write( text );
		writer.close();
	}
}
