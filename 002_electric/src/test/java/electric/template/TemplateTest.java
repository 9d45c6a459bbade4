/*
 * Checks how Template renders expression and code tags against a parameter table, and how
 * Templates reads a page file again once its modification time changes.
 */
package electric.template;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page rules of templates: parameters escaped, method results as they are, quoted
 * arguments, tags without output, an unclosed tag, and a page read again when its file changes.
 */
public class TemplateTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void expressionsFollowThePageRules() throws Exception
	{
		Hashtable parameters = new Hashtable();
		parameters.put( "s", "a&b" );
		Template template = new Template( "[<%= missing %>][<% java.lang.Integer.parseInt( \"7\" ) %>][<%= java.lang.System.getProperty( \"x, y\" ) %>]"
			+ "[<%= s %>][<%= java.net.URLDecoder.decode( s ) %>][<%= java.lang.Integer.toHexString( \"255\" ) %>]" );
		template.setParameters( parameters );
		// Reading the expected text: an unknown name and a tag without = give nothing, and a
		// quoted comma stays inside one argument. A parameter is HTML-escaped but method results
		// are not, and the string "255" is passed to an int method, giving ff.
		assertEquals( "[][][][a&amp;b][a&b][ff]", template.asString() );

		try
		{
			// Text with an unclosed tag throws IOException from the constructor.
			new Template( "a <%= b" );
			fail( "no error for a tag that is not closed" );
		}
		catch ( IOException expected )
		{
		}
	}

	@Test
	public void changedPageIsReadAgain() throws Exception
	{
		File file = folder.newFile( "page.esp" );
		write( file, "one" );
		// Explicit times one second apart, so the change is seen even where the file system's time
		// resolution would give both writes the same time.
		file.setLastModified( 1000000000000L );
		Templates templates = new Templates();
		assertEquals( "one", templates.getTemplate( file.getPath() ).asString() );

		write( file, "two" );
		file.setLastModified( 1000000001000L );
		// The same Templates instance returns the new text, so it checks the file again instead of
		// keeping its first copy.
		assertEquals( "two", templates.getTemplate( file.getPath() ).asString() );
	}

	private static void write( File file, String text ) throws IOException
	{
		FileWriter writer = new FileWriter( file );
		writer.write( text );
		writer.close();
	}
}
