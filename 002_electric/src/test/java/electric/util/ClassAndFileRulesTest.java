/*
 * Checks ClassLoaders on primitive and array type names and on two spellings of a file URL. It
 * also checks MonitoredRoot's add, change and remove events over a small folder tree. The monitor
 * test drives scanning by hand with cycle, so each event comes from the scan just after one
 * change.
 */
package electric.util;

import electric.util.classloader.ClassLoaders;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The rules that map files, config files and hot deploy rest on: class names as map files write
 * them, the "file:/"+path form of file URLs, and a monitored folder's add, change and remove events.
 */

public class ClassAndFileRulesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void classLoadersTakeTypeNamesAndFileUrls() throws Exception
	{
		// Names are taken as source code writes them, including int and array brackets, not in
		// descriptor form.
		assertEquals( int.class, ClassLoaders.loadClass( "int" ) );
		assertEquals( String[][].class, ClassLoaders.loadClass( "java.lang.String[][]" ) );

		File file = write( new File( folder.getRoot(), "a.map" ), "<map/>" );
		// absolute Unix paths arrive as "file://abs/..."
		assertEquals( "<map/>", new String( ClassLoaders.loadResource( "file:/" + file.getAbsolutePath() ) ) );
		// The standard URI spelling of the same path reads the same bytes.
		assertEquals( "<map/>", new String( ClassLoaders.loadResource( file.toURI().toString() ) ) );
		try
		{
			// A missing file is reported as FileNotFoundException rather than as an empty result.
			ClassLoaders.loadResource( "file:/" + new File( folder.getRoot(), "none.map" ).getAbsolutePath() );
			fail( "a missing file is reported" );
		}
		catch ( FileNotFoundException expected )
		{
		}
	}

	@Test
	public void monitoredRootReportsAddedModifiedAndRemovedFiles() throws IOException
	{
		final Vector events = new Vector();
		new File( folder.getRoot(), "sub" ).mkdir();
		// Watches the temporary folder through an .xml filter; the file is written into sub, so
		// the events show subfolders are scanned.
		MonitoredRoot root = new MonitoredRoot( folder.getRoot(), true, false, new ExtensionFilter( new String[]{ ".xml" } ) );
		root.addEventListener( new IFileEventListener()
		{
			// Only the first file of each event is recorded, which is enough because each cycle
			// follows a change to one file.
			public void filesAdded( File[] files ) { events.addElement( "added " + files[ 0 ].getName() ); }
			public void filesRemoved( File[] files ) { events.addElement( "removed " + files[ 0 ].getName() ); }
			public void filesModified( File[] files ) { events.addElement( "modified " + files[ 0 ].getName() ); }
		} );

		File service = write( new File( folder.getRoot(), "sub/s.xml" ), "1" );
		// s.txt does not pass the filter, so it must give no event.
		write( new File( folder.getRoot(), "s.txt" ), "1" );
		root.cycle();
		// New content of another length; the next cycle must report the file as modified.
		write( service, "22" );
		root.cycle();
		service.delete();
		root.cycle();

		// Exactly these three events in this order; an event for s.txt or a repeated add would
		// fail.
		assertEquals( "[added s.xml, modified s.xml, removed s.xml]", events.toString() );
	}

	private static File write( File file, String text ) throws IOException
	{
		FileOutputStream out = new FileOutputStream( file );
		out.write( text.getBytes() );
		out.close();
		return file;
	}
}
