package electric.servlet.httpget;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMETypes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves files out of the servlet context's directory.  If client asks for /servlet-context/ some
 * file, then HTTPGetServlet generates a redirect to one of the configured welcome files (see
 * below).
 * 
 * <p>Welcome files are index.html, index.htm and index.jsp by default.  One can change these
 * by calling methods <code>addWelcomeFile</code> and <code>removeWelcomeFile</code>.
 */

public final class HTTPGetServlet extends HttpServlet implements IHTTPConstants
 {
    /**
     * default size of byte array responses are written to for files
     */

	private static int BUFFER_SIZE = 16384;

    /**
     * default welcome files
     */

	private static String[] defaultWelcomeFiles;

    /**
     * directory listing will be generated for directory requests when set to true
     */

	private static boolean dirListing;
	
	private ServletContext context;

    /**
     * welcome files to serve for each context path.  Default welcome files are index.html,
     * index.htm, and index.jsp but may be overridden at a global level by using
     * setDefaultWelcomeFiles(..).  One can also call addWelcomeFile(..) and removeWelcomeFile(..)
     * on a per servlet basis.
     */
     
    private String[] welcomeFiles = new String[ 0 ];
	
	/**
	 *Constructor for the HTTPGetServlet object
	 */
	public HTTPGetServlet()
	{
        // The welcome list is copied from the static defaults when the servlet is constructed, so
        // setDefaultWelcomeFiles only affects servlets created after the call.
        initWelcomeFiles();
	}


	/**
	 * The init method is called by the servlet container.
	 *
	 * @exception ServletException
	 */

	public void init(ServletConfig config)
		throws ServletException
	{
		super.init( config );
		context = config.getServletContext();
	}

	/**
	 * Service a request from the servlet
	 *
	 * @param request
	 * @param response
	 * @exception IOException
	 */
	
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		response.setHeader( "Server", SERVER_TYPE );
		response.setDateHeader( "Date", new Date().getTime() );
		
        /*
         * if client is looking at servlet context, then redirect to a welcome file
         */
        
		String contextPath  = request.getContextPath();
		String servletPath  = request.getServletPath();
		String pathInfo     = request.getPathInfo();
		
		// A missing, blank or "/" path info means the servlet root itself was requested.
		if ( pathInfo == null || pathInfo.trim().equals("") || pathInfo.trim().equals("/") )
		{
            for ( int i=0; i<welcomeFiles.length; i++ )
            {
                String realPath = context.getRealPath( welcomeFiles[ i ] );
                
                // An entry with no dot is redirected to without checking that a file exists.
                // Entries are tried in list order and the first match wins.
                if ( new File( realPath ).exists() || (welcomeFiles[ i ].indexOf( "." ) == -1 ) )
                {
                    // The redirect target is the context path, then the servlet path, then the
                    // welcome file, joined by Strings.splice.
                    response.sendRedirect( Strings.splice( Strings.splice( contextPath, servletPath ), welcomeFiles[ i ] ));
                    return;
                }
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find welcome file" );
			return;
		}
        
        /*
         * client is addressing specific file/folder.  Validate that the file exists
         */
        
        String realPath = context.getRealPath( pathInfo );
        
        // A real path containing "web-inf" in any letter case is refused with 403. This is checked
        // before existence, so the answer is the same whether or not the file is there.
        if ( realPath.toLowerCase().indexOf( "web-inf" ) != -1 )
        {
            response.sendError( HttpServletResponse.SC_FORBIDDEN, "access to " + realPath + " is forbidden" );
            return;
        }
        
        File file = new File( realPath );
        
        if ( ! file.exists() )
        {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + realPath );
            return;
        }
        
        /*
         * finally if the file is actually a folder see if there is a welcome file, if so then
         * redirect to request the welcome file otherwise generate a directory listing (if enabled)
         */
        
        if ( file.isDirectory() )
        {
            for ( int i=0; i<welcomeFiles.length; i++ )
            {
                // Inside a directory only welcome files that really exist are used. Entries
                // without a dot get no special treatment here.
                if ( new File( file, welcomeFiles[ i ] ).exists() )
                {
                    response.sendRedirect( Strings.splice( Strings.splice( Strings.splice( contextPath, servletPath ), request.getPathInfo() ), welcomeFiles[ i ] ));
                    return;
                }
            }
            
            // dirListing is static, so enabling it applies to every instance.
            if ( dirListing )
            {
                generateDirListing( file, response );
            }
            else
            {
                response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + realPath );
            }
            
            return;
        }
        
        long lastModified = file.lastModified();
        
        /*
         *  see if client is requesting file if its not newer
         */
        
        long time = request.getDateHeader( "If-Modified-Since" );
        
        // The comparison is in whole seconds because HTTP dates carry none. For example,
        // lastModified 1000999 and a header of 1000000 both give 1000, so the answer is 304. A
        // missing header reads as -1 and always sends the file.
        if ( time != -1 && lastModified/1000 <= time/1000 )
        {
            response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
        }
        else
        {
            String range = request.getHeader( "Range" );
		
            // The file is closed in the finally block so the handle is released even when copying
            // fails partway.
            RandomAccessFile raf = new RandomAccessFile( file, "r" );
            
            try
            {
                copyFile( raf, range, response, file.getName(), file.lastModified() );
            }
            finally
            {
                raf.close();
            }
        }
	}

    /**
     * copy the specified range
     */
     
	private void copyFile(RandomAccessFile file, String rangeString, HttpServletResponse response, String name, long date)
	    throws IOException
    {
	    // Each entry is {start, end, length} in bytes.
	    long[][] ranges = getRanges( rangeString, file.length() );

	    // several ranges would need a multipart answer, so they are answered with the whole file,
	    // as is a range that starts past the end of the file
	    if ( ranges.length != 1 || ranges[ 0 ][ 2 ] < 0 )
	    {
	        // Clearing rangeString makes the answer a plain 200 with no Content-Range header.
	        rangeString = null;
	        ranges = getRanges( null, file.length() );
	    }
	    
	    long length = 0;
	    for ( int i=0; i<ranges.length; i++ )
	    {
	        length += ranges[ i ][ 2 ];
	    }
	    
	    response.setDateHeader( "Last-Modified", date );
	    response.setContentLength( (int)length );
	    
	    String extension = Strings.extension( name );

		// The container's MIME mapping takes precedence. MIMETypes is only the fallback.
		String mimeType  = context.getMimeType( extension );
    	if ( mimeType == null )
    	{
    		mimeType = MIMETypes.getMimeType( extension );
    	}
    	
		response.setContentType( mimeType );
		
		response.addHeader( "Accept-Ranges", "bytes" );
		
		// For example, "bytes=100-" on a 1000-byte file gives "bytes 100-999/1000".
		if ( rangeString != null )
			response.setHeader( "Content-Range", "bytes " + ranges[ 0 ][ 0 ] + "-" + ranges[ 0 ][ 1 ] + "/" + file.length() );

		response.setStatus( rangeString == null ? HttpServletResponse.SC_OK : HttpServletResponse.SC_PARTIAL_CONTENT );

	    // BUFFER_SIZE is read for each request, so setBufferSize affects later responses.
	    byte[] bytes = new byte[ BUFFER_SIZE ];
		
		OutputStream out = response.getOutputStream();
	    
	    for ( int i=0; i<ranges.length; i++ )
	    {
	        file.seek( ranges[ i ][ 0 ] );
	        
	        long count = ranges[ i ][ 2 ];
	        
	        do
	        {
	            // Each read is capped at both the buffer size and the bytes still owed, so a range
	            // is never read past its end.
	            int read = file.read( bytes, 0, (int)Math.min( bytes.length, count ) );
	            
	            count -= read;
	            
	            out.write( bytes, 0, read );
	        }
	        while ( count > 0 );
	    }
	}
    
    /**
     * set the global list of welcome files
     */
    
    public static void setDefaultWelcomeFiles(String[] files)
    {
        defaultWelcomeFiles = files;
    }
    
    /**
     * initialize the per servlet welcome files
     */
    
    private void initWelcomeFiles()
    {
        if ( defaultWelcomeFiles != null )
        {
            for ( int i=0; i<defaultWelcomeFiles.length; i++ )
            {
                addWelcomeFile( defaultWelcomeFiles[ i ] );
            }
        }
        
        // if no welcome files then add defaults
        
        if ( welcomeFiles.length == 0 )
        {
            addWelcomeFile( "index.html" );
            addWelcomeFile( "index.htm" );
            addWelcomeFile( "index.jsp" );
        }
    }
    
    /**
     * add a file to the per servlet list of welcome files
     */
    
    public void addWelcomeFile(String file)
    {
        welcomeFiles = (String[])ArrayUtil.addElement( welcomeFiles, file );
    }
    
    /**
     * remove a file from the  per servlet list of welcome files
     */
    
    public void removeWelcomeFile(String file)
    {
        welcomeFiles = (String[])ArrayUtil.removeElement( welcomeFiles, file );
    }

    /**
     * decode the byte ranges of a Range header; each entry holds start, end and length
     */
	
	private long[][] getRanges(String rangeString, long length)
	{
        // With no header the whole file is one range. A 1000-byte file gives {0, 999, 1000}.
        if ( rangeString == null )
        {
            return new long[][]{{ 0, length-1, length }};
        }

        // The unit before '=' is not checked. Everything after the first '=' is split on commas,
        // one range per token.
        StringTokenizer tokens = new StringTokenizer( rangeString.substring( rangeString.indexOf( '=' ) + 1 ), "," );
        
        long[][] ranges = new long[ tokens.countTokens() ][ 3 ];
        
        for ( int i=0; i<ranges.length; i++ )
        {
            String twoParts = tokens.nextToken().trim();
            
            int offset      = twoParts.indexOf( '-' );
            
            // does range start with '-' ?
            
            if ( offset == 0 )
            {
                // "-N" means the last N bytes. "-300" on 1000 bytes gives 700..999. An N larger
                // than the file starts at 0.
                ranges[ i ][ 0 ] = Math.max( 0, length - Long.parseLong( twoParts.substring( 1 ) ) );
                ranges[ i ][ 1 ] = length - 1;
            }
            
            // does range end with '-' ?
            
            else if ( offset == twoParts.length()-1 )
            {
                // "N-" runs from N to the last byte. "900-" on 1000 bytes gives 900..999. A start
                // past the end yields a negative length, which copyFile answers with the whole
                // file.
                ranges[ i ][ 0 ] = Long.parseLong( twoParts.substring( 0, twoParts.length()-1 ) );
                ranges[ i ][ 1 ] = length - 1;
            }
            
            // range must have the x-y form
            
            else
            {
                ranges[ i ][ 0 ] = Long.parseLong( twoParts.substring( 0, offset ) );
                // The end is clamped to the last byte. "0-4999" on 1000 bytes gives 0..999.
                ranges[ i ][ 1 ] = Math.min( Long.parseLong( twoParts.substring( offset+1 ) ), length - 1 );
            }
            
            // Ends are inclusive, so 700..999 is 300 bytes.
            ranges[ i ][ 2 ] = ranges[ i ][ 1 ] - ranges[ i ][ 0 ] + 1;
        }
        
        return ranges;
	}
    
    /**
     * sets the default buffer size
     */
     
    public static void setBufferSize(int size)
    {
        // The buffer size is static and shared by all instances.
        BUFFER_SIZE = size;
    }
    
    /**
     * returns the default buffer size
     */
     
    public static int getBufferSize()
    {
        return BUFFER_SIZE;
    }
	
	/**
	 * enables producing of a directory listing when a client addresses a directory
	 * and no welcome file is available.
	 */
	
	public static void enableDirectoryListing(boolean enabled)
	{
	    dirListing = enabled;
	}
	
	/**
	 * generates a directory listing of the specified folder
	 */
	
	private void generateDirListing(File folder, HttpServletResponse response)
	    throws IOException
	{
	    response.sendError( HttpServletResponse.SC_NOT_IMPLEMENTED, "directory listing is currently not supported" );
	}
}
