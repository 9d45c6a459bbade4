package electric.servlet;

import electric.security.IGuard;
import electric.security.IRealm;
import electric.security.Realms;
import electric.security.guards.Authenticate;
import electric.security.guards.path.IPathGuards;
import electric.security.guards.path.PathGuards;
import electric.servlet.dispatcher.ServletRequestDispatcher;
import electric.servlet.httpget.HTTPGetServlet;
import electric.servlet.sessions.HTTPSession;
import electric.session.SessionReaper;
import electric.util.ArrayUtil;
import electric.util.Base64;
import electric.util.BubbleSort;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.IHTTPConstants;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.thread.Tasks;
import electric.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTPContext is the GLUE HTTP implementation of ServletContext.  It
 * matches Configs to HTTP requests, sort of like a SOAPContext.
 *
 */

final public class HTTPContext implements ServletContext, IServletConstants, IHTTPConstants {

	private static final ConfigComparator	configComparator	= new ConfigComparator();
	private static final Enumeration		NO_GUARDS			= new Vector().elements();

	private static final long SECURITY_EVENT = Log.getCode( "SECURITY" );

	private Hashtable  pathToConfig = new Hashtable();  // cache of requests to config
	private TimerTask sessionReaper;  // scheduled while the context runs
	private static final int MAX_CACHED_PATHS = 1000;

	private String path;   // path to servlets, e.g /servlets
	private String docBase;   // base directory of the serving realm, c:/servlets

	// Config related vars
	
	// Config's indexed by path, sorted only as needed
	private Hashtable configs	    = new Hashtable();  
	
	private Hashtable attributes    = new Hashtable();
	private Hashtable parameters	= new Hashtable();
	private Hashtable mimeTypes	    = new Hashtable();
	private ClassLoader loader;
	
	private ServletEngine servletEngine;  // the engine that's hosting this context
	private String servletContextName;

	private Hashtable idToSession	= new Hashtable();  // sessionId to session
	
	private Hashtable exceptionTypes = new Hashtable();
	
	private Hashtable errorCodes = new Hashtable();
	
	private IPathGuards pathGuards	    = new PathGuards();
	private IRealm realm;
	private String authMethod;

	private HTTPGetServlet httpGet = new HTTPGetServlet();

	// default realm name to use on startup
	private static String defaultRealm;
	
	// how often to look for old sessions to delete
	private static long REAP_CYCLE = 60 * 1000;

	
	/**
	 * Creates an HTTPContext with the specified docBase.  The docBase
	 * specifies the base file directory used to serve GLUE services.
	 */
	
	public HTTPContext( String docBase ) {
		this(docBase,  new PathGuards());
	}

	/**
		* Creates an HTTPContext with the specified docBase and custom guards.  
		* The docBase specifies the base file directory used
		* to serve GLUE services. A custom implementation of security guards maybe
	  * provided.
	*/
	public HTTPContext( String docBase, IPathGuards guards ) {
		this.docBase = normalize( docBase );

		// The class loader is built only when a docBase is given and it has a WEB-INF directory.
		// An I/O failure here is printed and construction continues.
		if ( docBase != null ) {
			try {
				initLoader();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}		

		// Guards must be set before setDocBase, which registers the root config.
		pathGuards = guards;
		setDocBase( docBase );  // causes a temp Config, HTTPGetServlet
		startSessionReaper();
		
		// The default realm is read only here. Changing it later affects only contexts created
		// afterwards. If the named realm is missing, realm stays null.
		if ( defaultRealm != null ) {
			if ( Realms.getRealm( defaultRealm ) == null ) {
				if ( Log.isLogging( SECURITY_EVENT ))
					Log.log( SECURITY_EVENT, "Could not access default realm, services on "+path+" may be inaccessible." );
			}
			else
				setRealm( Realms.getRealm( defaultRealm ));		
		}
	}
	

	/**
	 * Returns a string description of the context, useful for debugging
	 */
	
	public String toString() {
		return "Context( path="+path+", docBase="+docBase+", configs="+configs+" )";
	}


	/**
		* Adds the specified config for the specified path pattern.  
		*/
	
	public void addConfig( String path, Config config ) {
		// The config is bound to this context and its pattern before it is stored. A config
		// already at the same path is replaced.
		config.setContext( this );
		config.setPattern( path );
		configs.put( path, config );
		
		// A new pattern can change which config an already cached path resolves to, so the cache
		// is emptied.
		flushCache();
	}


	/**
		* Returns the config for the specified path pattern, null if not found.
		*/
	
	public Config getConfig( String path ) {
		return (Config) configs.get( path );
	}


	/**
 	  * Returns all configs as a hashtable indexed by path.
 	  */
	
	public Hashtable getConfigs() {
		// This is the live table, so changes made through it bypass addConfig and leave the path
		// cache stale.
		return configs;
	}


	/**
		* Returns all the configs sorted from best to least match 
    */
	
	public Config[] getSortedConfigs() {
		// The array is filled from the table at call time and sorted with configComparator.
		Config[] array = new Config[ configs.size() ];
		
		int i = 0;
		for ( Enumeration e = configs.elements(); e.hasMoreElements(); )
			array[i++] = (Config) e.nextElement();
		
		BubbleSort.sort( array, configComparator );
		
		return array;
	}


	/**
	  * Returns ServletEngine that owns this context.
	  */
	
	public ServletEngine getServletEngine() {
		return servletEngine;
	}
	
	
	/**
	  * Sets the ServletEngine that owns this context.
	  */
	
	public void setServletEngine( ServletEngine servletEngine ) {
		this.servletEngine = servletEngine;
	}
	
	
	/**
	  * Returns the name of the ServletContext.
	  */
	
	public String getServletContextName() {
		return servletContextName;
	}

	
	/**
	 * Returns the path used to match this context, e.g. "/servlets"
	 */
	
	public String getPath() {
		return path;
	}


	/**
	  * Sets the path used to match this context.
	  */
	
	public void setPath( String p ) {
    
    // we make sure that path starts with '/' and does NOT end in '/' since
    // this messes up matching
    
    String newPath = normalize( p );
    
    // p must not be null. For example "servlets/" becomes "/servlets", while "/" stays "/".
    if ( !newPath.startsWith("/") )
      newPath = "/"+newPath;
    
    if ( newPath.endsWith("/") && !newPath.equals("/") )
      newPath = newPath.substring( 0, newPath.length() - 1 );
			
		this.path = newPath;
	}


	/**
	 * Returns the docBase, e.g. "c:/servlets".
	 */
	
	public String getDocBase() {
		return docBase;
	}


	/**
	  * Sets the docBase.
	  */
	
	public void setDocBase( String docBase ) {
		this.docBase = normalize( docBase );

		// if context has a docBase and no root config, add one using a HTTPGetServlet

		if ( docBase != null && getConfig( "/" ) == null )
			addConfig( "/", new Config( "http-get", httpGet ));
	}


	//==============================
	//
	// Begin implementation of ServletContext

	public Object getAttribute( String name ) { return attributes.get(name); }
	public Enumeration getAttributeNames() { return attributes.keys(); }
	public void removeAttribute( String name ) { attributes.remove( name ); }
	public void setAttribute( String name, Object o ) { attributes.put( name, o ); };

	/**
		* Returns an init parameter of this GLUE service.
	*/
	
	public String getInitParameter( String name ) { return (String)parameters.get( name ); }

	public Enumeration getInitParameterNames() { return parameters.keys(); }

	/**
		* Adds an init parameter name/value pair to this GLUE service.  These
		* parameters are accessed by servlets using ServletContext.getInitParameter.
	*/
	
	public void addInitParameter( String name, String value ) { parameters.put( name, value ); }


	/**
		* Removes an init parameter name/value pair from this GLUE service.
	*/
	
	public void removeInitParameter( String name ) { parameters.remove( name ); }
	/**
	 * The Servlet API version reported is 2.2.
	 */
	public int getMajorVersion() { return 2; }
	public int getMinorVersion() { return 2; }
	public void log( Exception e, String msg ) { log( msg, e ); }
	public void log( String msg ) { Log.log( SERVLET_EVENT, msg ); }

	
	public void log( String msg, Throwable t ) {
		StringWriter writer = new StringWriter();
		t.printStackTrace( new PrintWriter( writer ));
		Log.log( SERVLET_EVENT, msg+" - "+writer.toString() );
	}


	public synchronized RequestDispatcher getNamedDispatcher( String name ) {
		for ( Enumeration e = configs.elements(); e.hasMoreElements(); ) {
			Config config = (Config) e.nextElement();
			// Names are compared case-insensitively. With duplicates, whichever the hashtable
			// enumerates first wins.
			if ( config.getServletName().equalsIgnoreCase( name ))
				return new ServletRequestDispatcher( config, null );
		}
		return null;
	}


	public RequestDispatcher getRequestDispatcher( String url ) {
		// Matching uses only the part before '?'. The dispatched URL keeps the query string and is
		// prefixed with the context path when it lacks it.
		url = Strings.splice( "/", normalize(url) );
		Config config = matchConfig( Strings.head( url, '?' ));
		if ( config == null )
			return null;
		
		if ( !url.startsWith( path ))
			url = Strings.splice( path, url );
	
		return new ServletRequestDispatcher( config, url );
	}


	/**
		* If the url has no protocol, the corresponding file is returned
		* as a URL.  If the url represents some other protocol, it is returned.
	*/
	
	public URL getResource( String url ) throws MalformedURLException {
		// A string without a protocol is treated as a file system path.
		if ( !XURL.hasProtocol( url ))
			return FileUtil.getURL(new File(url));
		
		return new URL( url );
	}

	
	public InputStream getResourceAsStream( String path ) {
		try {
			return getResource( getRealPath( path )).openStream();
		}
		catch ( IOException e ) {
			if ( Log.isLogging( "EXCEPTION" ))
				Log.log( "EXCEPTION", e );
		}
		// I/O failures are logged and turned into a null return.
		return null;
	}


	public Set getResourcePaths( String path ) {
		// Only directories are listed, and then by bare entry names. Any other path, including one
		// that does not exist, comes back as a set holding the path itself. With no docBase, null
		// is returned.
		if ( !path.startsWith("/") )
			throw new IllegalArgumentException( "url "+path+" does not start with a slash" );
		
		String actualPath = getRealPath( path );
		if ( actualPath != null ) {
			Set set = new HashSet();
			File file = new File( actualPath );
			if ( file.isDirectory() ) {
				String[] subpaths = file.list();
				for ( int i = 0; i < subpaths.length; i++ )
					set.add( subpaths[i] );
			}
			else {
				set.add( path );
			}
			
			return set;
		}
		
		return null;
	}

		
	public ServletContext getContext( String url ) {
		return servletEngine.getContext( url );
	}


	public String getRealPath( String path ) {
		// Null when the context has no docBase. Backslashes in path are turned into slashes first.
		return docBase == null ? null : Strings.splice( docBase, normalize(path) );
	}


	public String getServerInfo() {
		ProductInfo info = Product.getProductConfig().getProductInfo();
		return "GLUE/"+info.getMajorVersion()+"."+info.getMinorVersion();
	}
	

	// End implementation of ServletContext
	//=======================================
	

	/**
	  * Adds mime type for file extension.
    */
	
	public void addMimeType( String extension, String type ) {
		mimeTypes.put( extension, type );
	}
	
	/**
	  * Remove mime type for file extension.
    */
	
	public void removeMimeType( String extension ) {
		mimeTypes.remove( extension );
	}


	/**
		* Returns the mime type given to the specified file extension. Gets
		* a GLUE registered mime type and then falls back to MIMETypes for a
	  * type.
		*/
	
	public String getMimeType( String extension ) {
		// An entry registered on this context overrides the MIMETypes default.
		String mimeType = (String) mimeTypes.get( extension );
		return mimeType != null ? mimeType : MIMETypes.getMimeType( extension );
	}


	/**
		* Returns the mime types assigned to this context.
		*/
	
	public Hashtable getMimeTypes() {
		return mimeTypes;
	}


	/**
	 * These deprecated ServletContext methods always return null.
	 */
	public Servlet getServlet( String name ) { return null; }
	public Enumeration getServletNames() { return null; }
	public Enumeration getServlets() { return null; }


	/**
	  * Returns the Config for url as derived from requestURI.
	  *
	  * Matching is an exact match, else a complex pattern match.
	  */
	
	protected Config matchConfig( String path ) {
		path = normalize( path );
		
		// check cache

		Config config = getCache( path );
		// Only hits are cached, so a path with no config is searched again on every request.
		if ( config == null ) {
			config = findConfig( path );
			if ( config != null )
				putCache( path, config );
		}

		return config;
	}


	private Config findConfig( String path ) {

		// first try exact config match

		Config config = getConfig( path );
		if ( config != null )
			return config;

		// match on *.mime
	
		int dot = path.lastIndexOf('.');
		if ( dot >= 0 ) {
			config = getConfig( "*."+path.substring(dot+1) );
			if ( config != null )
				return config;
		}
		
		// iterative slash removal

		int slash = path.lastIndexOf('/');
		while ( slash >= 0 ) {
			config = getConfig( path.substring(0,slash+1) + "*" );
			if ( config != null )
				return config;
			
			slash = path.lastIndexOf('/',slash-1);
		}
		
		// try entire context or root service
		
		config = getConfig( "/" );
		if ( config != null )
			return config;

		return getConfig( "" );
	}
	

	/**
	  * Starts up the servlets assigned to this context, in sorted config order.
	  */
	
	public void startup() throws ServletException {
		// shutdown cancels and clears the reaper, so a restart after a shutdown schedules a new
		// one.
		if ( sessionReaper == null )
			startSessionReaper();  // stopped by a shutdown
		// Configs start in comparator order. shutdown stops them in table order.
		Config[] sorted = getSortedConfigs();
		for ( int i = 0; i < sorted.length; i++ )
			sorted[i].startup();
	}


	/**
		* Calls shutdown on all config's.
	  */
	
	public void shutdown() {
		for ( Enumeration e = configs.elements(); e.hasMoreElements(); ) 
			((Config)e.nextElement()).shutdown();
		if ( sessionReaper != null )
			sessionReaper.cancel();
		sessionReaper = null;
	}

	
	// code to implement path caching
	
	private void putCache( String path, Config config ) {
		// The whole cache is dropped when it reaches the limit rather than evicting one entry, so
		// it never holds more than MAX_CACHED_PATHS paths.
		if ( pathToConfig.size() >= MAX_CACHED_PATHS )
			flushCache();  // every distinct request path is a key, so the cache is kept bounded
		pathToConfig.put( path, config );
	}
	
	
	private Config getCache( String path ) {
		return (Config)pathToConfig.get( path );
	}
	

	private void flushCache() {
		// A new table replaces the old one. Any path cached before a config change is looked up
		// again.
		pathToConfig = new Hashtable();
	}
	

	private void initLoader() throws IOException {
		// The loader is built at most once. One set through setClassLoader is kept.
		if ( loader != null )
			return;
		
		File webinf = new File( docBase+File.separatorChar+"WEB-INF" );
		if ( !webinf.exists() )
			return;
		
		// create and set the temp directory for this context
		
		prepareTmpDirectory( webinf );

		// The classes directory comes before the lib archives, and a URLClassLoader searches its
		// URLs in that order.
		URL[] urls = getResourceURLs( webinf );

		// load URLClassLoader reflectively

		try {
			loader =
				(ClassLoader)
					Class.forName( "java.net.URLClassLoader" )
						.getConstructor( urls.getClass() )
							.newInstance( new Object[] { urls } );
		}
		catch ( Exception e ) {}
	}


	private void prepareTmpDirectory( File webinf ) throws IOException {
		File tmp = new File( webinf, "tmp" );
		if ( !tmp.exists() )
			tmp.mkdir();
		
		// This is the servlet spec attribute name for the context temp directory. It is set
		// whenever WEB-INF exists, even when mkdir fails.
		setAttribute( "javax.servlet.context.tempdir", tmp );
	}


	
	private URL[] getResourceURLs( File webinf )  throws MalformedURLException {
		Vector vector = new Vector();
		
		// add classes
		
		File classes = new File( webinf, "classes" );
		if ( classes.exists() )
			vector.addElement( FileUtil.getURL( classes ));
		
		// add lib jars
		
		File lib = new File( webinf, "lib" );
		if ( lib.exists() ) {
			File[] files = FileUtil.listFiles( lib );
			for ( int i = 0; i < files.length; i++ ) {
				String fileName = files[i].getName();
				// Only files ending in ".jar" or ".zip" are added. Other files in lib are ignored.
				if ( fileName.endsWith(".jar") || fileName.endsWith(".zip") )
					vector.addElement( FileUtil.getURL(files[i]));
			}
		}
		
		URL[] urls = new URL[ vector.size() ];
		vector.copyInto( urls );
		
		return urls;
	}


	public Class loadClass( String name ) throws ClassNotFoundException {
		
		// without a context class loader, fall back to Class.forName
		
		return loader == null ? Class.forName(name) : loader.loadClass(name); 
	}
	
	public void setClassLoader( ClassLoader loader ) {
		this.loader = loader;
	}
	
	public ClassLoader getClassLoader() {
		return loader;
	}

	
	// force slashes instead of backslashes
	
	private static String normalize( String path ) {
		// Null passes through unchanged.
		return path == null ? path : path.replace( '\\', '/' );
	}

	
	//==========================================================
	// these methods communicate up to the ServletEngine level

	
	public Config service( String requestURI, ServletRequest sreq, ServletResponse sresp )
		throws ServletException, IOException {
		
		InboundHTTPRequest req = (InboundHTTPRequest) sreq;
		OutboundHTTPResponse res = (OutboundHTTPResponse) sresp;

		// remove the context from request uri
		
		if ( getPath().length() > 1 ) 
			requestURI = requestURI.substring( getPath().length() );
		
		// Matching happens before authorization, so an unmatched path gets 404 even if it is
		// guarded.
		Config config = matchConfig( requestURI );
		if ( config == null ) {
			res.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find "+requestURI );
			return null;
		}
		
		// check security assigned to this path
		
		if ( !authorize( req, res, normalize( requestURI ) ) )
			return null;
		
		// set the config on both req and res

		req.setConfig( config );
		res.setConfig( config );
		
		// see if this request is a member of an existing session
		
		req.getSession( false );

		// dispatch to the config, redirecting to an error page if one is registered
		
		try {
			config.service( req, res );

			// Any status other than 200, including other 2xx codes, is looked up for an error
			// page. Statuses without one pass through unchanged.
			if ( res.getStatus() != HttpServletResponse.SC_OK ) {
				String errorPage = getErrorPage( res.getStatus() );
				if ( errorPage != null )
					res.sendRedirect( Strings.splice( getPath(), errorPage ) );				
			}
		}
		catch( ServletException e ) {
			// find error page based on e type name
			String errorPage = getErrorPage( e.getClass().getName() );
			if ( errorPage == null ) throw e;
			
			res.sendRedirect( Strings.splice( getPath(), errorPage ) );
		}
		
		return config;
	}
	

	/**
		* Returns the WebServer that owns this context.
	*/
	
	public WebServer getWebServer() {
		return servletEngine.getWebServer();
	}
	
	
	//===========================================================
	// Methods to handle session

	/**
		* Returns a session with the specified id, null if not found.
	*/
	
	public HTTPSession getSession( String id ) {
		return (HTTPSession) idToSession.get( id );
	}
	
	
	/**
		* Removes the session with the specified id, returning the
		* session.  Null is returned if no session is found.
	*/
	
	public HTTPSession removeSession( String id ) {
		return (HTTPSession) idToSession.remove( id );
	}
	
	
	/**
		* Creates a new session in this context.
	 */
	
	public HTTPSession newSession() {
		HTTPSession session = new HTTPSession( this );
		// Sessions are keyed by their own id, and a session with a duplicate id replaces the
		// earlier one.
		idToSession.put( session.getId(), session );
		return session;
	}
	
	
	/**
		* Sets the time interval between sessions being reaped.  Every interval, the
		* sessions are checked to see if they have expired. The default interval is
	  * 1 minute.
	 */
	
	public static void setReapCycle( long cycle ) {
		REAP_CYCLE = cycle;
	}
	
	
	public static long getReapCycle() {
		return REAP_CYCLE;
	}
	
	
	/**
		* Looks for a config variable in property file: sessionReapCycle
	*/
	
	private static void initSessionReapCycle() {
		REAP_CYCLE = Context.application().getIntProperty( "sessionReapCycle", (int)REAP_CYCLE );
	}


	/**
		* Schedules a background task to reap timed out sessions
	 */
	
	private void startSessionReaper() {
		SessionReaper reaper = new SessionReaper( idToSession );
		// The first run and each repeat come after REAP_CYCLE milliseconds. The cycle is read when
		// the task is scheduled, so setReapCycle affects only reapers started later. The reaper
		// works on the live session table.
		sessionReaper = Tasks.getShared().runAfter( reaper, REAP_CYCLE, "session reaper", REAP_CYCLE, false );
	}

	
	//==============================================================
	// Methods to implement HTTP get special cases
		
	/**
		* Adds an HTTP welcome file to this context.  This is only relevent if
		* this context has a docBase and HTTP will be used to serve files from the
		* docBase.
	*/
	
	public void addWelcomeFile( String name ) {
		httpGet.addWelcomeFile( name );
	}

	
	/**
		* Removes an HTTP welcome file to this context
	*/
	
	public void removeWelcomeFile( String name ) {
		httpGet.removeWelcomeFile( name );
	}


	/**
		* Adds a servlet exception error page to this context. The exception type should
	  * identify the specific class of the java exception to be caught. The errorPage
	  * argument identifies the URI of the page to redirect to when a matching exception is caught.
	 */
	
	public void addErrorPage( String exceptionType, String errorPage ) {
		// Keys are fully qualified exception class names, matched exactly in service.
		exceptionTypes.put( exceptionType, errorPage );
	}

	
	/**
		* Returns the error page defined for the given exception.
	*/
	
	public String getErrorPage( String exceptionType ) {
		return (String) exceptionTypes.get( exceptionType );
	}


	/**
		* Adds a HTTP error code with the URI of the page GLUE will return for the matching error code
	  * that occured with in this ServletContext. 
	*/
	
	public void addErrorPage( int errorCode, String errorPage ) {
		errorCodes.put( new Integer( errorCode ), errorPage );
	}

	
	/**
		* Return the error page defined for the given HTTP response status code.
		*/
	
	public String getErrorPage( int errorCode ) {
		return (String) errorCodes.get( new Integer( errorCode ) );
	}


	//==========================================================
	// Methods to implement security guards

	/**
	  * Uses a specific realm as a set of users on whose behalf security is granted. 
	  */
	
	public void setRealm( IRealm realm ) {
		this.realm = realm;
	}
	
	
	/**
		* Returns the realm used by this context.  Null is returned if no realm
	 	* is explicitly set.
		*/
	
	public IRealm getRealm() {
		return realm;
	}


	public String getAuthMethod() {
    return authMethod;
  }

  public void setAuthMethod(String authMethod) {
    this.authMethod = authMethod;
  }

  /**
		* Ensures authentication and authorization has been met for the requested path.
		* Returns true or false.
		*/
	
	private boolean authorize( InboundHTTPRequest request, OutboundHTTPResponse response, String path )
		throws IOException {

		// Guards are collected on the normalized path after the context path is stripped, so guard
		// paths are relative to this context.
		Enumeration enumOfGuards = getAllGuards( path );
		if ( !enumOfGuards.hasMoreElements() )
			return true;  // path is public

		// ensure is authenticated on realm, return "null" to force realm auth
		if ( realm == null )
			return requestAuthentication( request, response, "null" );

		// Each guard needs at least one of the users authenticated from the request to satisfy it.
		// With no valid Authorization header the user list is empty, so the first guard fails.
		String[] users = getAuthorizedUsers( request, realm );
		while ( enumOfGuards.hasMoreElements() ) {
			if ( !isAuthorized( (IGuard) enumOfGuards.nextElement(), users ))
				return requestAuthentication( request, response, realm.getName() );
		}

		return true;
	}



  private boolean requestAuthentication(
				InboundHTTPRequest request, OutboundHTTPResponse response, String realm )
	  throws IOException {
			
		// read the entire request entity prior to sending notification; a request with neither
		// a length nor a transfer encoding has none
		
		if ( request.getContentLength() != -1 || request.getHeader( "Transfer-Encoding" ) != null )
			Streams.readFully( request.getInputStream(), request.getContentLength() );
		
		response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
		// The realm name is sent verbatim inside the quoted challenge. A missing realm is sent as
		// the text "null".
		response.addHeader( "WWW-Authenticate", "Basic realm=\""+realm+"\"" );
		response.setContentLength( 0 );
		
		return false;
	}


	/**
		* Parses the Authorization header line -- which contains the userid:password -- and 
		* calls the realm to ensure the authenticated user is actually valid.  An array
		* of valid user names is returned.
		*/
	
	private String[] getAuthorizedUsers( InboundHTTPRequest request, IRealm realm ) {
		String[] users = new String[0];
		
		for ( Enumeration e = request.getHeaders( "Authorization" );
						e.hasMoreElements();) {
			
			String header = (String) e.nextElement();
			StringTokenizer tokenizer = new StringTokenizer( header );
			// Only headers of exactly two tokens starting with "Basic", compared
			// case-insensitively, are read. Others are skipped rather than rejected.
			if ( tokenizer.countTokens() != 2 || !tokenizer.nextToken().equalsIgnoreCase( "Basic" ) )
				continue;  // only Basic credentials are read
			String userPassWord = new String( Base64.fromBase64( tokenizer.nextToken() ));
			
			// The split is at the first colon, so the password may contain colons. For example
			// "u:pa:ss" gives user "u" and password "pa:ss".
			int colon = userPassWord.indexOf(':');
			if ( colon == -1 )
				continue;
			String user = userPassWord.substring( 0, colon );
			String password = userPassWord.substring( colon+1 );
			
			// Every Authorization header is tried. All users that authenticate are returned, and
			// the remote user ends up as the last one that succeeded.
			if ( realm.authenticate( user, password )) {
				// authentication successful, set remote user since we check it during security checks
				request.setRemoteUser(user);
				users = (String[]) ArrayUtil.addElement( users, user );
			}
		}
		
		return users;
	}

	
	/**
		* Returns the guards assigned to a specific path.
		*/
	
	public synchronized Enumeration getGuards( String path ) {
		return pathGuards.getGuards( path );
	}
	
	
	/**
		* Returns all guards leading up to the specified path. 
		*/
	
	public synchronized Enumeration getAllGuards( String path ) {
		// A request must pass every guard found on every prefix of its path, not just the closest
		// one. Paths ending in ".wsdl" are never guarded, and neither is any path when no guards
		// are registered at all.
		if ( pathGuards.isEmpty() || path.endsWith( ".wsdl" ) )
			return NO_GUARDS;
		
		Vector vector = null;
		StringBuffer buffer = new StringBuffer();
		
		// For "/a/b" the prefixes checked are "/", "/a", "/a/" and "/a/b". Both the form without
		// and the form with a trailing slash are looked up, so a guard registered either way
		// applies.
		for ( int i = 0; i < path.length(); i++ ) {
			char c = path.charAt( i );
			
			// check for '/' prior to appending so the prefix without the trailing
			// slash is checked too; the root itself is skipped
			
			if ( c == '/' && i > 0 ) // rights are not generally assigned at root (i.e. 0)
				vector = addGuards( vector, buffer.toString() );
				
			buffer.append( c );
			
			// append "/" then check to see if any guards reside there or end of path
			if ( c == '/' || i == path.length()-1 )
				vector = addGuards( vector, buffer.toString() );
		}
		
		return vector == null ? NO_GUARDS : vector.elements();
	}
	
	private Vector addGuards( Vector vector, String path ) {
		Enumeration enumOfGuards = getGuards( path );
		if ( enumOfGuards.hasMoreElements() ) {
			if ( vector == null )
				vector = new Vector();
					
			while ( enumOfGuards.hasMoreElements() )
				vector.addElement( enumOfGuards.nextElement() );
		}
				
		return vector;
	}
	
	
	/**
		* Restricts access to the specified path such that only the user authenticated
 	  * with the context realm has rights.
		*/
	
	public synchronized void addGuard( String path ) {
		// The Authenticate guard is used, so any user authenticated by the realm gets access.
		addGuard( path, new Authenticate() );
	}


	/**
		* Restricts access to the specified path such that only users with the rights 
		* of the specified guard have access to the path.
		*/
	
	public synchronized void addGuard( String path, IGuard guard ) {
		pathGuards.addGuard( path, guard );
	}


	/**
	 * A guard counts as passed when its check throws no SecurityException for some user. An empty
	 * user array always fails.
	 */
	private boolean isAuthorized( IGuard guard, String[] users ) {
		for ( int i = 0; i < users.length; i++ ) {
			try { 
				guard.check( realm, users[i] );
				return true;
			} 
			catch ( SecurityException e ) {}
		}
		
		return false;
	}

	
	/**
		* Returns the default realm name for newly created HTTPContexts.
	 */
	
	public static String getDefaultRealmName() {
		return defaultRealm;
	}
	
	
	/**
		* Sets the default realm name for newly created HTTPContexts.
	 */
	
	public static void setDefaultRealm( String name ) {
		defaultRealm = name;
	}
	
}
