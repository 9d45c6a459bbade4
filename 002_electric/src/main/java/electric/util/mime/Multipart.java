package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Multipart
{
	private MIMEData startPart;
	private MIMEData[] otherParts = new MIMEData[ 0 ];
	
	//	Content-Type: Multipart/Related; boundary=MIME_boundary;  type=text/xml \r\n
	//	start=<start part id>
	public Multipart( InputStream in, String contentType, String baseContentLocation, Context cx ) throws IOException
	{
	    //	parse content-type into multipart/related; name1=value1; name2=value2;.....
	    Hashtable parameters = new Hashtable();
		// Tokens without '=' are skipped, such as the leading "Multipart/Related". Parameter names
		// are lowercased and trimmed, and values are trimmed.
		StringTokenizer tokens = new StringTokenizer( contentType, ";", false );
		while ( tokens.hasMoreElements() )
		{
		    int index;
		    String token = (String) tokens.nextElement();
		    if ( ( index = token.indexOf( "=" ) ) != -1 )		    
		        parameters.put( token.substring( 0, index ).toLowerCase().trim(), token.substring( index + 1 ).trim() );
		}
		
		String boundary = null;

        //  get the boundary from headers
        if ( !parameters.containsKey( "boundary" ) )
            throw new IOException( "missing boundary definition in Multipart/Related content type" );
		
		boundary = (String) parameters.get( "boundary" );

        //	strip out quotes
		if ( boundary.startsWith( "\"" ) )
		    boundary = boundary.substring( 1 );
		if ( boundary.endsWith( "\"" ) )
		    boundary = boundary.substring( 0, boundary.length() - 1 );				    
		
		//	must have prefix "--"
		boundary = "--" + boundary; 
    	// The stored boundary carries the "--" prefix. "MIME_boundary" becomes "--MIME_boundary",
    	// and the closing delimiter is "--MIME_boundary--".
    	parameters.put( "boundary", boundary );

		//	get the multipart start id from headers
		String start = (String) parameters.get( "start" );
		
		//	strip out quotes
		if ( start != null )
		{
			// Quotes come off before angle brackets, so "\"<root>\"" becomes root.
			if ( start.startsWith( "\"" ) )
			    start = start.substring( 1 );
			if ( start.endsWith( "\"" ) )
			    start = start.substring( 0, start.length() - 1 );
			if ( start.startsWith( "<" ) )
			    start = start.substring( 1 );
			if ( start.endsWith( ">" ) )
			    start = start.substring( 0, start.length() - 1 );
		}
		
		//	skip to first eol, unless the body begins with the first boundary
		int first = in.read();
		// A leading '-' is pushed back so the boundary check sees it. Otherwise the rest of the
		// first line is discarded as preamble.
		if ( first == '-' )
			in = new SequenceInputStream( new ByteArrayInputStream( new byte[]{ '-' } ), in );
		else
			for ( int c = first; c != '\n' && c != -1; c = in.read() );
		
		boolean expectBoundary = true;
		// Each read covers the closing delimiter's length, enough to tell it apart from an
		// ordinary boundary.
		int len = ( boundary + "--" ).length();
		
		while ( true )
		{	
		    byte[] check = new byte[ 2 ];
		    
			//	dont look for boundary after final boundaries have been found
			if ( expectBoundary )
			{
				//read until the begin of the next boundary is found
				String potentialBoundary = new String( Streams.readUpTo( in, len ) );
				
				//	stop if a final boundary has been found
				if ( potentialBoundary.startsWith( boundary + '-' + '-' ) )
					break;
				
				// Bytes that do not start with the boundary are dropped, and the next chunk is
				// read.
				if ( !potentialBoundary.startsWith( boundary ) )
					continue;
			}
			
		    MIMEData next = new MIMEData( in, baseContentLocation, boundary, cx );
		    
            // Once a part had no length, later iterations no longer look for a boundary line
            // before parsing the next part.
            if ( next.getContentLength() == -1 )
                expectBoundary = false;
		        
	        //	check with the content location or id is the start
			if ( start == null )
				start = next.getContentLabel();
			
			// With no start parameter, the first part read becomes the start part.
			if ( next.getContentLabel().equals( start ) || next.getContentLabel().equals( "cid:" + start ) )
			    startPart = next;
			else
			    otherParts = (MIMEData[]) ArrayUtil.addElement( otherParts, next );
		    
		    //	check if final boundary
			if ( !expectBoundary )
			{
				// After a part of unknown length, a following "--" ends the body. Any other two
				// bytes are pushed back.
				check[ 0 ] = (byte) in.read();
				check[ 1 ] = (byte) in.read();
				if ( check[ 0 ] == '-' && check[ 1 ] == '-' )
					return;
				in = new SequenceInputStream( new ByteArrayInputStream( check ), in );
			}
			
			//	read to end of boundary line, stopping at the end of input
			for ( int c = in.read(); c != '\n'; c = in.read() )
				if ( c == -1 )
					return;
			
			//	read to start of next mime part
			check[ 0 ] = (byte) in.read();
			// A CRLF right after the boundary line is consumed. Any other two bytes are pushed
			// back as the start of the next part.
			check[ 1 ] = (byte) in.read();
			
			// check if another boundary start
			if ( ( check[ 0 ] == '\r' ) && ( check[ 1 ] == '\n' ) )
				;
			else
				in = new SequenceInputStream( new ByteArrayInputStream( check ), in );
		}		
	}
	
	public MIMEData getStartPart()
	{
		return startPart;
	}
	
	public MIMEData[] getOtherParts()
	{
		return otherParts;
	}
}
