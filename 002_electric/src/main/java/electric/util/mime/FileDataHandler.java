/*
 * Spools one MIME part body to a uniquely named file under the context's data directory, then
 * serves it by reopening that file for reading. readContent must run first: it picks the file,
 * fills it and opens the stream that getInputStream, getFile and dispose then use. dispose closes
 * that stream and deletes the file.
 */
package electric.util.mime;

import electric.util.Context;
import electric.util.UUID;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDataHandler implements IDataHandler, IMIMEConstants
{
	public static final int BUFFER_SIZE = 16384;

	private File file;
	private FileInputStream fileInputStream;

	public void readContent( InputStream inputStream, int contentLength, String contentLocation, String boundary, Context cx ) throws IOException
	{
		setOutputFile( cx );
		FileOutputStream out = new FileOutputStream( file );
		try
		{
			// When the length is known, or there is no boundary to scan for, the copy goes by
			// count; otherwise it runs until the boundary is reached.
			if ( contentLength != -1 || boundary == null )
			{
				Streams.copy( inputStream, out, contentLength, getCopyBufferSize(), -1L );
			}
			else
			{
				Streams.copy( inputStream, out, boundary, Log.getCode( "HTTP" ) );
			}
		}
		catch( IOException exception )
		{
			// The partial file is closed and deleted before rethrowing, so a failed read leaves no
			// spool file behind.
			out.close();
			file.delete();
			throw exception;
		}
		out.close();				   
		fileInputStream = new FileInputStream( file );	    
	}

	public InputStream getInputStream()
	{
		return fileInputStream;
	}

	public boolean dispose() throws IOException
	{
		fileInputStream.close();
		return file.delete();
	}

	protected void setOutputFile( Context cx )
	{
		// get the data directory
		String dataDirectory = cx.getStringProperty( "dataDirectory" );
		if ( dataDirectory == null )
		{
			// default is ./mimedata
			dataDirectory = "./mimedata";
		}

		// create the directory if necessary
		File directory = new File( dataDirectory );
		directory.mkdirs();

		// create the file to hold the data
		String fileName = new UUID().getKey() + ".mime";
		file = new File( directory, fileName );
	}

	protected int getCopyBufferSize()
	{
		return BUFFER_SIZE;
	}
	
	public File getFile()
	{
		return file;
	}
}
