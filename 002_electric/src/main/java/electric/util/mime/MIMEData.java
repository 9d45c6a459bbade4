/*
 * Represents one MIME body part: a header set, a content stream and, once parsed, the handler that
 * cached the body. A part is built either from local content (a string, bytes, a stream, a file or
 * a URL) or by parsing a stream. When parsing, readHeaders runs before readContent because content
 * handling depends on the Content-Type, Transfer-Encoding and Content-Length just read. For
 * output, a part with a delimiter set renders itself as boundary, headers, blank line and body,
 * and reports the byte count of that rendering. Content-ID and Content-Location are turned into a
 * label and a cid: URI so that parts can be referenced.
 */
package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IIDGenerator;
import electric.util.Strings;
import electric.util.UUID;
import electric.util.XURL;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;

public class MIMEData implements IIDGenerator
{
	static final byte[] EOL = "\r\n".getBytes();
	
    public MIMEHeaders headers = new MIMEHeaders();
    
    private String contentId;
    
	/**
	 * Body stream. Parsing replaces it with the handler's stream, and reading it with getBytes
	 * consumes it.
	 */
	public InputStream input;
	private IDataHandler handler;
	private String baseContentLocation;
	private String contentLabel;	
	/**
	 * Filled once by getHeadersBytes and never cleared, so headers changed afterwards are not
	 * reflected in the formatted output or its length.
	 */
	private byte[] headersBytes;
	/**
	 * Boundary line bytes; getFormattedContentLength requires this to be set.
	 */
	private byte[] delimiter;

	public MIMEData()
	{
	}
	
	public MIMEData( String content )
	{
		this( content, "text/plain" );
	}	

	public MIMEData( String content, String contentType )
	{
		// String.getBytes uses the platform default charset, so the bytes of non-ASCII text depend
		// on the running JVM.
		this( content.getBytes(), contentType );		
	}	
	
	public MIMEData( byte[] content )
	{
		this( content, "application/binary" );		
	}
	
	public MIMEData( byte[] content, String contentType )
	{
		this( new ByteArrayInputStream( content ), content.length, contentType );		
	}
	
	public MIMEData( URL url ) throws IOException
	{
		URLConnection connect = url.openConnection();
		connect.connect();
		
		// Like the File constructor, this one generates an ID; the string, byte and stream
		// constructors do not.
		generateId();
		setContentType( connect.getContentType() );
		setInputStream( connect.getInputStream() );			
		// URLConnection reports -1 for an unknown length, and that value is stored and later
		// returned as is by getContentLength.
		setContentLength( connect.getContentLength() );
	}

	public MIMEData( InputStream input, int contentLength )
	{
		this( input, contentLength, "application/binary" );
	}
		
	public MIMEData( InputStream input, int contentLength, String contentType )
	{
		setInputStream( input );
		setContentLength( contentLength );
		setContentType( contentType );
	}	
	
	public MIMEData( File file ) throws FileNotFoundException
	{
		this( file, "application/binary" );
	}
	
	public MIMEData( File file, String contentType ) throws FileNotFoundException
	{
		generateId();
		setInputStream( new FileInputStream( file ) );			
		setContentLength( (int) file.length() );
		setContentType( contentType );
	}	
	
	public MIMEData( InputStream in, String baseContentLocation, Context cx ) throws IOException
	{
		// The base location must be set before readHeaders, which uses it to build the content
		// label.
		setBaseContentLocation( baseContentLocation );
		
		//	read headers		
		readHeaders( in );
		
		//	read data
		readContent( in, cx );
	}
		
	public MIMEData( InputStream in, String baseContentLocation, String boundary, Context cx ) throws IOException
	{
		setBaseContentLocation( baseContentLocation );
		// The delimiter is set before readContent so that the handler receives the boundary to
		// scan for when no Content-Length is given.
		setDelimiter( boundary.getBytes() );
				
		//	read headers		
		readHeaders( in );
		
		//	read data
		readContent( in, cx );
	}	
		
	public void setInputStream( InputStream input )
	{
		this.input = input;
	}
	
	public InputStream getInputStream()
	{
		return input;
	}
	
	public void setContentType( String contentType )
	{
		// Appends rather than replaces; with two Content-Type headers, getContentType returns the
		// first one added.
		headers.addHeader( "Content-Type", contentType );
	}
	
	public String getContentType()
	{
		return headers.getHeader( "Content-Type" );
	}
	
	public int getContentLength()
	{
	    return headers.getIntHeader( "Content-Length" );
	}
	
	public void setContentLength( int contentLength )
	{
	    headers.setIntHeader( "Content-Length", contentLength );
	}	
	
	public InputStream getFormattedInputStream() throws IOException
	{
	   	// prepend and append \r\n
		byte[] bytes = EOL;
		
		// append delimiter
		bytes = (byte[]) ArrayUtil.addElements( bytes, delimiter );
		bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );
		
		// append headers
		bytes = (byte[]) ArrayUtil.addElements( bytes, getHeadersBytes() );
		
		// append last \r\n
		bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );
		   	        
        // The layout is CRLF, delimiter, CRLF, headers (each ending in CRLF), CRLF, body, CRLF;
        // these four EOLs are the ones counted in getFormattedContentLength.
        SequenceInputStream head = new SequenceInputStream( new ByteArrayInputStream( bytes ), input );
        return new SequenceInputStream( head, new ByteArrayInputStream( EOL ) );
	}
	
	public int getFormattedContentLength() throws IOException
	{
		// make sure boundary is set
		if ( delimiter == null )
			throw new IllegalStateException( "cannot call getFormattedContentLength until mime boundary is set" );

		// Relies on Content-Length matching what input yields. Example: a body of 100, headers of
		// 40 and a delimiter of 20 give 100 + 40 + 20 + 8 = 168.
		return getContentLength() + getHeadersBytes().length + delimiter.length + (EOL.length * 4);
	}

	byte[] getHeadersBytes() throws IOException
	{
		if ( headersBytes == null )
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			headers.writeHeaders( bytes );			
			headersBytes = bytes.toByteArray(); 								
		}
		
		return headersBytes;
	}
		
	public void setBaseContentLocation( String baseContentLocation )
	{
		this.baseContentLocation = baseContentLocation;
	}
	
	public String getContentId()
	{
		String contentId = headers.getHeader( "Content-ID" );
		
		if ( contentId == null )
			return null;
		
		// Strips optional angle brackets, so "<a1>" yields "a1".
		if ( contentId.startsWith( "<" ) )
			contentId = contentId.substring( 1 );
		
		if ( contentId.endsWith( ">" ) )
			contentId = contentId.substring( 0, contentId.length() - 1 );		
			
		return contentId;			
	}

	public String getContentLabel()
	{
		return contentLabel;
	}	
	
	public void setHandler( IDataHandler handler )
	{
		this.handler = handler;
	}
		
	public IDataHandler getHandler()
	{
		return handler;		
	}
	
	public byte[] getBytes() throws IOException
	{
		// Reads Content-Length bytes from input, consuming it.
		return Streams.readFully( input, getContentLength() );
	}
	
	public boolean dispose() throws IOException
	{
		// With no handler there is nothing to release, so it reports success.
		return handler != null ? handler.dispose() : true;
	}
	
	public void readHeaders( InputStream input ) throws IOException
	{
		headers.readHeaders( input );	
		
		String location = headers.getHeader( "Content-Location" );
		
		if ( location != null )
		{				
			// An absolute location becomes the label unchanged. A relative one is spliced onto the
			// base, with thismessage:/ prepended when the base has no scheme or when there is no
			// base.
			if ( XURL.hasProtocol( location ) )
			{
				//	if location has the form scheme://, then this is the content-label
				contentLabel = location;
			}
			else
			{
				//	otheriwise content-location can be thought of as relative from
				//	any base url				
				StringBuffer newLabel = new StringBuffer();
							
				if ( baseContentLocation != null )
				{	
					//	make sure baseContentLocation has a url (cause we need to splice it)
					//	otherwise default to thismessage:/
					if ( !XURL.hasProtocol( baseContentLocation ) )
					{
						newLabel.append( "thismessage:/" );
					}
				
					newLabel.append( Strings.splice( baseContentLocation, location ) );
				}
				else
				{
					newLabel.append( "thismessage:/" );
					newLabel.append( location );
				}
				
				contentLabel = newLabel.toString();
			}
		}
		else
		{
			// Without Content-Location, the label is cid: plus the stripped Content-ID, which
			// reads "cid:null" when that header is missing.
			contentLabel = new StringBuffer().append( "cid:" )
											 .append( getContentId() )
										     .toString();
		}		
	}
	
	public void readContent( InputStream input, Context cx ) throws IOException
	{
	    //	check if transfer-encoding: chunked  then filter the input
	    //	through a ChunkInputStream
	    String transferEncoding = headers.getHeader( "Transfer-Encoding" );
		// Wrapping is skipped when the stream is already a ChunkedInputStream, so chunked data is
		// not decoded twice.
		if ( transferEncoding != null && transferEncoding.toLowerCase().startsWith( "chunked" ) && !( input instanceof ChunkedInputStream ) )
			input = new ChunkedInputStream( input );	    
	
		//	check if mime handler available for this content type
		if ( handler == null )
			handler = (IDataHandler) cx.getProperty( getContentType() + " dataHandler" );
			
		//	if still no mime handler check for global 'handle everything' defaule handler
		if ( handler == null )
			handler = (IDataHandler) cx.getProperty( "*/* dataHandler" );
			
		//	otherwise use default FileDataHandler
		if ( handler == null )
			handler = new FileDataHandler();
			
		//	let the mime data handler decide where the data will be cached
		int contentLength = getContentLength();
		String contentLabel = getContentLabel();
		String boundary = ( delimiter == null ) ? null : new String( delimiter );
		handler.readContent( input, contentLength, contentLabel, boundary, cx );
		this.input = handler.getInputStream();		
		if ( this.input == null )
			throw new IOException( "mime data handler produced invalid input stream for the mime content" );
		// The check compares against the possibly wrapped source stream: the handler must hand
		// back its own stream over the cached data, not the one it read from.
		if ( this.input.equals( input ) )
			throw new IOException( "mime data handler must create a new input stream, original input stream cannot be reused" );
	}

	public String generateId()
	{
		contentId = getContentId();
		
		if ( contentId == null )
		{
			// create a unique id
			contentId = new StringBuffer().append( "http://" )
		           				 		  .append( new UUID().getKey() )
		           				 		  .toString();
			headers.addHeader( "Content-Id", new StringBuffer().append( "<" )
															   .append( contentId )
															   .append( ">" )
															   .toString() );
		}
        else if ( !XURL.hasProtocol( contentId ))
        {
            contentId = new StringBuffer().append( "thismessage:" )
                .append( "/" )
                .append( contentId )
                .toString();
        }

		// return a uri (this allows mime parts to be addressable from the input stream)
		String uri = new StringBuffer().append( "cid:" )
									   .append( contentId )
									   .toString();

		return uri;		
	}
	
	public void setDelimiter( byte[] delimiter )
	{
		// Stored without copying, so later changes to the array show up in the formatted output.
		this.delimiter = delimiter;
	}
	
	public byte[] getDelimiter()
	{
		return delimiter;
	}
}
