/*
 * Holds an ordered list of name/value pairs for MIME or HTTP headers, reads them from a stream of
 * lines and writes them back with CRLF endings. Lookups ignore case and return the first match,
 * while addHeader always appends, so repeated names keep their order. The array is replaced rather
 * than grown on each add or remove, while setHeader rewrites a row in place. Typed helpers add
 * int, charset and HTTP-date handling on top, using three shared date formats that are locked
 * while in use.
 */
package electric.util.mime;

import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
* a generic collection of named values. The values are stored per name
* in the order that they are added.
*/
public final class MIMEHeaders implements IHTTPConstants
{
	private static final byte[] EOL = "\r\n".getBytes();
	private static final byte[] SEPARATOR = ": ".getBytes();
	/**
	 * Shared empty starting array; add and remove build new arrays, so nothing is ever written
	 * into it.
	 */
	private static final String[][] NO_HEADERS = new String[ 0 ][ 0 ];
    
	private static TimeZone gmt = TimeZone.getTimeZone( "GMT" );
	
	// formatter to generate http-dates of the form Sun, 06 Nov 1994 08:49:37 GMT
	private static SimpleDateFormat formatter1;
	
	// formatter to generate http-dates of the form Sunday, 06-Nov-94 08:49:37 GMT
	private static SimpleDateFormat formatter2;
	
	// formatter to generate http-dates of the form Sun Nov 06 08:49:37 1994
	private static SimpleDateFormat formatter3;
	
	// array of name-value pairs
    public String[][] headers = NO_HEADERS;

	/**
	 * Runs after gmt is initialised, since static initialisers run in textual order.
	 */
	static 
	{
		initDateFormatters();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < headers.length; i++ )
		{
			buf.append( headers[ i ][ 0 ] )
			   .append( ": " )
			   .append( headers[ i ][ 1 ] )
			   .append( '\n' );
		}
		
		return buf.toString();
	}
	
    public void readHeaders( InputStream in ) throws IOException
    {
    	while( true )
    	{
    		String line = Streams.readLine( in );
    		
			//	break if a single crlf
			if ( line == null || line.length() <= EOL.length )
			    break;
    		
    		// Splits on the first colon only, so values that contain colons stay whole. A line
    		// without a colon aborts the read, keeping the headers already added.
    		int pos = line.indexOf( ':' );
    		
    		if ( pos == -1 )
    			throw new IOException( "illegal HTTP header: " + line );
    			
    		String name = line.substring( 0, pos ).trim();
    		String value = line.substring( pos + 1, line.length() ).trim();
    		addHeader( name, value );
    	}
    }
    
    /**
     * Writes each pair as name, colon-space, value, CRLF in the platform default charset; no blank
     * line follows the last header.
     */
    public void writeHeaders( OutputStream out ) throws IOException
    {
		// for each header
		for ( int i = 0; i < headers.length; i++ )
		{
    		out.write( headers[ i ][ 0 ].getBytes() );
			out.write( SEPARATOR );
    		out.write( headers[ i ][ 1 ].getBytes() );
    		out.write( EOL );
		}
    }
    
	public void clearHeaders()
	{
		headers = NO_HEADERS;
	}

	public String getHeader( String name )
	{
		for ( int i = 0; i < headers.length; i++ )
		{
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ]) )
				return headers[ i ][ 1 ];
		}

		return null;
	}

	public Enumeration getHeaders( String name )
	{
		Vector list = new Vector();
		for ( int i = 0; i < headers.length; i++ )
		{
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ]) )
				list.addElement( headers[ i ][ 1 ] );
		}
		return list.elements();
	}

	public boolean containsHeader( String name )
	{
		return getHeader( name ) != null;
	}

	public Enumeration getHeaderNames()
	{
		Vector list = new Vector();
		for ( int i = 0; i < headers.length; i++ )
		{
			// Vector.contains is case-sensitive, so "Content-Type" and "content-type" are both
			// listed even though getHeader treats them as one name.
			if ( !list.contains( headers[ i ][ 0 ]) )
				list.addElement( headers[ i ][ 0 ] );
		}

		return list.elements();
	}

	public void setHeader( String name, String value )
	{
		for ( int i = 0; i < headers.length; i++ )
		{
			// Only the first matching row is replaced, and its name takes the new spelling; later
			// rows with the same name are left as they are.
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ]) )
			{
				headers[ i ][ 0 ] = name;
				headers[ i ][ 1 ] = value;
				return;
			}
		}

		//	none match so add
		addHeader( name, value );
	}

	public void addHeader( String name, String value )
	{
		// Every add allocates a new array one element longer, so adding n headers costs O(n
		// squared) copying.
		String[][] temp = new String[ headers.length + 1 ][];

		System.arraycopy( headers, 0, temp, 0, headers.length );
		temp[ headers.length ] = new String[]{ name, value };

		headers = temp;
	}
	
	public void addHeaders( MIMEHeaders otherHeaders )
	{
		// create a new array to hold the concatenation of both header sets
		String[][] temp = new String[ headers.length + otherHeaders.headers.length ][];
		System.arraycopy( headers, 0, temp, 0, headers.length );
		
		// append the other headers data to the new array
		for ( int i = 0; i < otherHeaders.headers.length; i++ )
			temp[ headers.length + i ] = (String[]) otherHeaders.headers[ i ].clone();	
			
		headers = temp;
	}

	public String removeHeader( String name )
	{
		for ( int i = 0; i < headers.length; i++ )
		{
			if ( headers[ i ][ 0 ].equalsIgnoreCase( name ) )
			{
				String result = headers[i][1];

				final int count = headers.length;
				// Drops index i by copying the rows before and after it into an array one element
				// shorter; only the first match is removed.
				String[][] newheaders = new String[ count - 1 ][];
				System.arraycopy( headers, 0, newheaders, 0, i );
				System.arraycopy( headers, i + 1, newheaders, i, count - i - 1 );
				headers = newheaders;

				return result;
			}
		}

		return null;
	}
	
	public void removeHeaders( String name )
	{
    	while( removeHeader( name ) != null );
	}
	
	public int getIntHeader( String name )
	{
		String value = getHeader( name );
		// A missing header gives -1; a non-numeric value throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt( value );
	}

	public void setIntHeader( String name, int value )
	{
		setHeader( name, String.valueOf( value ) );
	}

	public void addIntHeader( String name, int value )
	{
		addHeader( name, String.valueOf( value ) );
	}
	
	public int getContentLength()
	{
	    return getIntHeader( "Content-Length" );
	}
	
	public void setContentLength( int contentLength )
	{
	    setIntHeader( "Content-Length", contentLength );
	}
	
	public String getContentType()
	{
		return getHeader( "Content-Type" );
	}

	public void setContentType( String value )
	{
		setHeader( "Content-Type", value );
	}
	
	public void setCharacterEncoding( String enc ) throws UnsupportedEncodingException
	{	
		// if null passed then do nothing
		if ( enc == null )
			return;
			
	    String contentType = getContentType();
	    if ( contentType == null )
	        throw new IllegalStateException( "cannot set character encoding when content type is not set" );
	        
		// With no charset yet, one is appended. Otherwise only the old value is replaced, keeping
		// any parameters after it: "text/xml; charset=a; x=y" with enc "b" becomes "text/xml;
		// charset=b; x=y".
		if ( getCharacterEncoding() == null )
			setContentType( contentType + "; charset=" + enc );
		else
		{
			//	otherwise strip off the old charset id
			int pos = contentType.indexOf( "charset=" );
			// end is the next semicolon after charset=, or -1 when the charset is the last
			// parameter.
			int end = contentType.indexOf( ';', pos );
			String newContentType = contentType.substring( 0, pos ) + "charset=" + enc + ( end == -1 ? "" : contentType.substring( end ) );
			setContentType( newContentType );			
		}   
	}
	
	public String getCharacterEncoding()
	{	
		String contentType = getContentType();
		if ( contentType == null )	
			return null;
		
	    //	parse the content type to get the charset id
		int pos = contentType.indexOf( "charset=" );
		if ( pos == -1 )
			return null;			
		
		// The value runs from just after "charset=" to the next semicolon or the end of the
		// string. A leading quote drops both the first and last characters, so charset="utf-8"
		// yields utf-8.
		pos += "charset=".length();
		StringBuffer buf = new StringBuffer();		
		while ( pos < contentType.length() && contentType.charAt( pos ) != ';' )
			buf.append( contentType.charAt( pos++ ) );
					
		String encoding = buf.toString();
		
		if ( encoding.startsWith( "\"" ) )
		    encoding = encoding.substring( 1, encoding.length() - 1 );
		
		return encoding;
	}	
	
	public long getDateHeader( String name )
	{
		String header = getHeader( name );
		
		if ( header == null )
			return -1;
			
		// try 3 different formatters in this order
		// 	Tue, 28 Nov 2000 15:19:53 GMT
		//	Tuesday, 28-Nov-00 15:19:53 GMT
		//	Tue Nov 28 15:19:53 2000
		try
		{
			// SimpleDateFormat is not thread-safe, so each shared formatter is locked while in
			// use. A failed parse returns null, and the NullPointerException from getTime falls
			// through to the next format.
			synchronized ( formatter1 )
			{
				return formatter1.parse( header, new ParsePosition( 0 ) ).getTime();
			}
		}
		catch( Exception e1 )
		{
			try
			{
				synchronized ( formatter2 )
				{
					return formatter2.parse( header, new ParsePosition( 0 ) ).getTime();
				}
			}
			catch( Exception e2 )
			{
				// The last format reports failure as an IllegalArgumentException that names the
				// header.
				synchronized ( formatter3 )
				{
					Date date = formatter3.parse( header, new ParsePosition( 0 ) );
					if ( date == null )
						throw new IllegalArgumentException( "cannot read the " + name + " header as a date: " + header );

					return date.getTime();
				}
			}
		}
	}

	public void setDateHeader( String name, long date )
	{
		// Dates are always written in the first format, in GMT.
		synchronized ( formatter1 )
		{
			setHeader( name, formatter1.format( new Date( date ) ) );
		}
	}

	public void addDateHeader( String name, long date )
	{
		synchronized ( formatter1 )
		{
			addHeader( name, formatter1.format( new Date( date ) ) );
		}
	}
	
	/**
	 * All three formats use English day and month names and GMT, regardless of the default locale
	 * and zone.
	 */
	private static void initDateFormatters()
	{
		formatter1 = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );
		formatter1.setTimeZone( gmt );
		
		formatter2 = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
		formatter2.setTimeZone( gmt );
		
		formatter3 = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy", Locale.US );
		formatter3.setTimeZone( gmt );	
	}
}
