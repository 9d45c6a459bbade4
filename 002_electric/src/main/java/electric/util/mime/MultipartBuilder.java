/*
 * Assembles a multipart/related message body from a main part and extra MIMEData parts, and
 * precomputes its total byte length. All builders share one boundary, fixed when the class loads,
 * and one root content ID, which also sets the shared Content-Type value. The constructor changes
 * its inputs: it sets each part's delimiter and adds Content-Location and Content-Length to the
 * main headers. The resulting stream is read once.
 */
package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.http.IHTTPConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

public final class MultipartBuilder implements IHTTPConstants
{
    private static final byte[] EOL = "\r\n".getBytes();
    private static final String DEFAULT_START_MIME_PART = "http://www.rootvendor.example/rootpart.xml";
    /**
     * Built from the class-load time in milliseconds, so every message in a run uses the same
     * boundary. Its leading dashes are dropped when it is placed in the Content-Type value.
     */
    private static final byte[] MIME_PART_SEPARATOR = new StringBuffer().append( "--MIME_boundary" ).append( System.currentTimeMillis() ).toString().getBytes();
    private static String startMimePart;
    private static String contentType;

	SequenceInputStream request;
	int contentLength;

	/**
	 * Runs after the boundary field above is set, since static initialisers run in textual order;
	 * setMultipartContentType reads that field.
	 */
	static
	{
		setRootContentId( DEFAULT_START_MIME_PART );
	}
	
	public MultipartBuilder( MIMEData[] parts, byte[] mainPart, MIMEHeaders mainHeaders ) throws IOException
	{
		// for each part, set the mime boundary
		// increment the total content length as it goes
		contentLength = mainPart.length;
		for ( int i = 0; i < parts.length; i++ )
		{
		    parts[ i ].setDelimiter( MIME_PART_SEPARATOR );
		    contentLength += parts[ i ].getFormattedContentLength();
		}

		// Content-Location matches the start parameter of the content type, so a reader picks the
		// main part as the start part.
		mainHeaders.addHeader( "Content-Location", startMimePart );
		// Set before the headers are written so that it is counted in mainHeaderBytes.
		mainHeaders.setIntHeader( "Content-Length", mainPart.length );

		// get the bytes for the main headers
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		mainHeaders.writeHeaders( header );
		byte[] mainHeaderBytes = header.toByteArray();

		contentLength += mainHeaderBytes.length;
		// Adds the opening and closing boundaries, the closing "--" and four CRLFs (before the
		// first boundary, after it, after the headers and after the main body). Example: main 100,
		// headers 60, boundary 28, no parts: 100 + 60 + 56 + 2 + 8 = 226.
		contentLength += MIME_PART_SEPARATOR.length * 2;
		contentLength += "--".length();
		contentLength += EOL.length * 4;

		request = getSequenceInputStream( mainHeaderBytes, mainPart, parts );
	}

	private SequenceInputStream getSequenceInputStream( byte[] mainHeaderBytes, byte[] mainPart, MIMEData[] parts ) throws IOException
	{
	    Vector streams = new Vector();

		// prepend "\r\n--MIME_boundary"
		byte[] bytes = EOL;
		bytes = (byte[]) ArrayUtil.addElements( bytes, MIME_PART_SEPARATOR );
		bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );
		bytes = (byte[]) ArrayUtil.addElements( bytes, mainHeaderBytes );
		bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );
		streams.addElement( new ByteArrayInputStream( bytes ) );

		// append main part data + "\r\n"
		streams.addElement( new ByteArrayInputStream( mainPart ) );
		streams.addElement( new ByteArrayInputStream( EOL ) );

		// format each mime part per spec
		for ( int i = 0; i < parts.length; i++ )
			streams.addElement( parts[ i ].getFormattedInputStream() );

		// append final "--MIME_boundary--"
		bytes =  (byte[]) ArrayUtil.addElements( MIME_PART_SEPARATOR, "--".getBytes() );
		streams.addElement( new ByteArrayInputStream( bytes ) );

		// create sequenced input
		return new SequenceInputStream( streams.elements() );
	}

	public InputStream getInputStream()
	{
		return request;
	}

	public int getContentLength()
	{
		return contentLength;
	}
	
	public static void setRootContentId( String contentId  )
	{
		startMimePart = contentId;
		MultipartBuilder.setMultipartContentType( contentId );
	}

	//	return the rootcontentId part
	public static String getRootContentId()
	{
		return startMimePart;
	}
	
	private static void setMultipartContentType( String startMimePart )
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append( "Multipart/Related" );
		buffer.append( "; " );
		buffer.append( "boundary=" );
		buffer.append( new String( MIME_PART_SEPARATOR, 2, MIME_PART_SEPARATOR.length - 2 ) );
		buffer.append( "; " );
		buffer.append( "type=" );
		buffer.append( "text/xml" );
		buffer.append( "; " );
		buffer.append( "start=" );
		buffer.append( "\"<" );
		buffer.append( startMimePart );
		buffer.append( ">\"" );

		contentType = buffer.toString();
	}
	
	/**
	 * Returns the static value, so a later setRootContentId changes it for existing builders too.
	 */
	public String getContentType()
	{
		return contentType;
	}
}
