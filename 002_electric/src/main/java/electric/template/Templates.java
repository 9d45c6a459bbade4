package electric.template;

import electric.util.io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads pages from files and keeps them parsed, reading a file again when it has changed.
 */

public final class Templates
{
	private final Hashtable pathToTemplate = new Hashtable();

	public Templates()
	{
	}

	/**
	 * returns a new Template of the page in the file, which has no parameters yet
	 */
	public synchronized Template getTemplate( String realPath ) throws Exception
	{
		// The method is synchronized, so only one page is checked or read at a time across all
		// paths.
		File file = new File( realPath );
		Template template = (Template)pathToTemplate.get( realPath );

		// Any change of modification time causes a reread, not only a newer one. A missing file
		// reports 0, and opening it then fails.
		if ( template == null || template.lastModified != file.lastModified() )
		{
			// The time is taken before reading, so a change made during the read is seen on the
			// next call.
			long lastModified = file.lastModified();
			InputStream in = new FileInputStream( file );

			try
			{
				// The bytes are decoded with the platform's default charset.
				template = new Template( new String( Streams.readFully( in ) ) );
			}
			finally
			{
				in.close();
			}

			template.lastModified = lastModified;
			pathToTemplate.put( realPath, template );
		}

		// Each caller gets its own copy, so its parameters never reach other requests.
		return new Template( template );
	}
}
