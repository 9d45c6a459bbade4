/*
 * Configures the standard product from a parsed XML document and then brings it up. The base XML
 * configuration runs first. After that the code caches class references in the shared application
 * Context, copies selected system properties into it, and runs a fixed sequence of configure
 * steps. Each step reads optional child elements of the root and pushes their values into static
 * settings of subsystems or into that Context. Subsystems are then started in a fixed order and
 * "invoke" commands run; in server mode the startup is logged and, if requested, the services
 * directory is launched. A step usually acts only when its element is present, so omitted elements
 * keep existing defaults.
 */
package electric.glue.config;

import electric.application.Application;
import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.application.service.ServiceLauncher;
import electric.getpost.GetPostHandler;
import electric.getpost.wsdl.HTTPWSDLFactory;
import electric.http.loader.HTTPResourceLoader;
import electric.net.channel.ChannelPool;
import electric.net.socket.ISocketFactory;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.net.socket.SocketServer;
import electric.net.socket.ssl.SSLSocketFactory;
import electric.registry.Registry;
import electric.security.IRealm;
import electric.security.Realms;
import electric.service.wrapper.ServiceWrapper;
import electric.servlet.HTTPContext;
import electric.servlet.httpget.HTTPGetServlet;
import electric.servlet.sessions.HTTPSession;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPEncodings;
import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPHandler;
import electric.soap.http.SOAPHTTPReference;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPWSDLFactory;
import electric.template.esp.ESPHandler;
import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.directory.MonitoredRoot;
import electric.util.io.StreamSource;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.mime.MultipartBuilder;
import electric.util.path.Paths;
import electric.util.product.IProductConfig;
import electric.util.product.ProductInfo;
import electric.util.product.ProductUtils;
import electric.util.proxy.platform.PlatformProxyFactory;
import electric.util.reflect.Creator;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.wsdl.WSDL;
import electric.wsdl.handler.WSDLHandler;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.config.EXMLPlus;
import electric.xml.io.Mappings;

import java.util.Enumeration;

/**
 * An <code>IProductConfig</code> which configures the GLUE standard product
 */

public final class GLUEStd implements IProductConfig
{
	// name of this product
	private static final String PRODUCTNAME = "GLUE standard";
	// numeric identifier for this product
	private static final int PRODUCTID = 1;
	// dotted version information
	private static final int MAJOR_VERSION = 3;
	/**
	 * Together with the major and patch numbers this gives version 3.1.0, which is packed with the
	 * name and id into PRODUCTINFO.
	 */
	private static final int MINOR_VERSION = 1;
	private static final int PATCH_VERSION = 0;
	
	// product information
	private static final ProductInfo PRODUCTINFO = new ProductInfo( PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION );
	
	// logging event codes
	private static final long STARTUP_EVENT = Log.getCode( "STARTUP" );
	/**
	 * Used only when setting the platform proxy factory fails in configureUtils; every other
	 * failure message is logged under STARTUP_EVENT.
	 */
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
	
	// maps system properties to their gate way propery names, not all system properties
	// map directly
	private static final String [][] systemProps = {
		{ "electric.apphome", "electric.apphome" }, 
		{ "http.proxyHost", "httpProxyHost" }, 
		{ "http.proxyPort", "httpProxyPort" }, 
		{ "http.proxyUser", "httpProxyUser" }, 
		{ "http.proxyPassword", "httpProxyPassword" } 
	};
		
	// cached classes 
	static Class registryClass;
	/**
	 * These package-visible static fields, with registryClass above, are filled lazily by
	 * cacheClasses so each class is resolved at most once per loaded GLUEStd class.
	 */
	static Class compoundRegistryClass;
	static Class webServerClass;
	static Class streamSourceClass;
	static Class serviceDescriptorClass;
	static Class platformProxyFactoryClass;
	static Class mimeTypesClass;
	static Class httpGetServletClass;
	static Class serviceWrapperClass;
	static Class wsdlClass;
	static Class soapReferenceClass;
	static Class soapHttpReferenceClass;
	static Class soapEncodingsClass;
	static Class multipartBuilderClass;
	static Class httpSessionClass;
	static Class httpContextClass;
	static Class socketChannelClass;
	static Class socketFactoriesClass;
	static Class monitoredRootClass;
	static Class applicationClass;
	static Class channelPoolClass;
	

	/**
	 * configure this product using the given xml
	 *
	 * @param document the xml document containing the configuration information
	 * @param configuration the configuration passed on to the base xml configuration
	 * @param startServices if true then all services declared inside the document will be started
	 * @throws Throwable on all errors
	 */
	public void configure( Document document, String configuration, boolean startServices ) throws Throwable
	{
		// Runs the base XML configuration with the same three arguments before any
		// product-specific step reads the document.
		new EXMLPlus().configure( document, configuration, startServices );

		// Every configure step below receives this root and reads only its own named child
		// elements.
		Element root = document.getRoot();
			
		// cache frequently used classes
		cacheClasses();
		
		// copy system properties to gateway context
		ContextUtil.copySystemProperties( systemProps, Context.application() );
		
		// Always sets hot deployment, so an absent hotDeploy element resets it to true even if it
		// was changed earlier.
		configureDeployment( root );
		configureThreadPool( root );
		// Must precede configureSecurity: any socketFactory elements replace the factory list
		// here, and configureSecurity then looks up "ssl" in the resulting list.
		configureSockets( root );
		configureSecurity( root );
		configureSessions( root );
		configureSOAPMessaging( root );
		configureWSDL( root );
		configureRegistry( root );
		configureWebServer( root );
		configureHTTPProxy( root );
		configureUtils( root );
		configureServices( root );
		configureRealms( root );
		// Runs after configureRealms; both do nothing unless running as a server.
		configureDefaultRealm( root );
		
		// start the subsystems
		startSubSystems();

		// Runs after startSubSystems, so commands execute against started subsystems; a Throwable
		// here aborts the startup log and service launch below.
		executeCommands( root );
		
		// log a startup message if we are running as a server
		if ( GLUEConfig.isServer() && Log.isLogging( STARTUP_EVENT ) )
		{
			// The description is built by ProductUtils from this config, including PRODUCTINFO.
			Log.log( STARTUP_EVENT, ProductUtils.getDescription( this ) );
		}
		
		// if running as a server then automatically load and start all glue services 
		// within the services directory under the electric WEB-INF path
		if ( GLUEConfig.isServer() && startServices )
		{
			// Reached only when both server mode and startServices are true; the directory path is
			// the electric WEB-INF path with "services" appended.
			ServiceLauncher.startServices( Paths.getElectricWebInfPath() + "services" );
		}
	}
	
	/**
	 * get the extra descriptive information that is specific to this product
	 *
	 * @return a descriptive string or <code>null</code> if there is none
	 */
	public String getExtraDescription()
	{
		// This product adds no extra description.
		return null;
	}

	/**
	 * get the product information which includes the name of the product and the 
	 * current version information
	 *
	 * @return the <code>ProductInfo</code> of this product
	 */
	public ProductInfo getProductInfo()
	{
		// Returns the same shared static instance on every call.
		return PRODUCTINFO;
	}


	/**
	 * Handles each "invoke" child in document order; an exception from any command propagates out
	 * of configure.
	 */
	private void executeCommands( Element root ) throws Throwable
	{
		Enumeration e = root.getElements( "invoke" );
		while( e.hasMoreElements() )
		{
			Element invokeElement = (Element) e.nextElement();
			// The element's text content is the whole command string handed to Commands.invoke.
			Commands.invoke( invokeElement.getString() );	
		}
	}	
	
	/**
	 * configure the deployment characteristics of the glue server (synchronization cycle, hot deployment)
	 *
	 * @param root the root element of the entire glue configuration
	 */
	public void configureDeployment( Element root  )
	{
		// The sync cycle is changed only when syncCycle is present; otherwise MonitoredRoot keeps
		// its current value.
		if ( root.hasElement( "syncCycle" ) ) MonitoredRoot.setSyncCycle( root.getInt( "syncCycle" ) );
		if ( root.hasElement( "hotDeploy" ) ) Application.setHotDeploy( root.getBoolean( "hotDeploy" ) );
		else Application.setHotDeploy( true ); // hot deploy set to true by default
	}
	
	
	/**
	 * configure the parameters associated with the thread polling mechanism that glue
	 * uses, namely the default maximum number of threads per pool
	 *
	 * @param root the root element of the entire glue configuration
	 */
	public void configureThreadPool( Element root  )
	{	
		// Without threadPoolSize the pool default is left unchanged.
		if ( root.hasElement( "threadPoolSize" ) )  ThreadPool.setDefaultMaxThreads( root.getInt( "threadPoolSize" ) );
	}

	/**
	 * configure socket channel parameters including the default timeout and buffer size in bytes
	 *
	 * @param root the root element of the entire glue configuration
	 */
	public void configureSockets( Element root  )
	{	
		// Each of these five integer settings is applied only when its element exists; outbound
		// keep-alive sizes the channel pool cache, while inbound keep-alive limits the socket
		// server.
		if ( root.hasElement( "maxOutboundKeepAlive" ) ) ChannelPool.setDefaultMaxCacheSize( root.getInt( "maxOutboundKeepAlive" ) );
		if ( root.hasElement( "maxInboundKeepAlive" ) ) SocketServer.setMaxKeepAlive( root.getInt( "maxInboundKeepAlive" ) );
		if ( root.hasElement( "socketBacklog" ) ) SocketServer.setDefaultBacklog( root.getInt( "socketBacklog" ) );
		if ( root.hasElement( "clientSocketReadTimeout" ) ) SocketChannel.setDefaultTimeout( root.getInt( "clientSocketReadTimeout" ) );
		if ( root.hasElement( "socketBufferSize" ) ) SocketChannel.setDefaultBufferSize( root.getInt( "socketBufferSize" ) );
		
		// keepAlive goes into the application Context under the same name instead of through a
		// static setter.
		ContextUtil.copyToContext( Context.application(), root, "keepAlive" );
		
		Elements e = root.getElements( "socketFactory" );
		// With no socketFactory elements the existing factory list is left untouched.
		if ( !e.hasMoreElements() ) return;
		
		// Clearing first makes the list hold exactly the configured factories, added in document
		// order.
		SocketFactories.removeAllFactories();
		
		while ( e.hasMoreElements() )
		{
			// Each element's text is the factory specification passed to addFactory.
			SocketFactories.addFactory( e.next().getString() );
		}			
	}
	
	
	/**
	 * Applies the SSL client-auth flags only when the registered "ssl" factory is an
	 * SSLSocketFactory; both flags are static settings on that class.
	 */
	private void configureSecurity( Element root ) throws Exception
	{
		ISocketFactory factory = SocketFactories.getFactory( "ssl" );
		// A null factory also fails the instanceof test, so in either case both flags are left
		// unchanged.
		if( factory == null || !( factory instanceof SSLSocketFactory ) ) return;
		SSLSocketFactory ssl = (SSLSocketFactory) factory;
		
		// Server-side and client-side client-auth flags come from two separate boolean elements.
		if ( root.hasElement( "sslServerSocketNeedsClientAuth" ) ) SSLSocketFactory.setServerSocketNeedsClientAuth( root.getBoolean( "sslServerSocketNeedsClientAuth" ) );
		if ( root.hasElement( "sslSocketNeedsClientAuth" ) ) SSLSocketFactory.setClientSocketNeedsClientAuth( root.getBoolean( "sslSocketNeedsClientAuth" ) );	
	}
	
	private void configureRealms( Element root )
	{
		// Clients skip realm registration entirely.
		if ( !GLUEConfig.isServer() ) return;
		
		// all registered realms will be added to the global pool of realms
		Elements realms = root.getElements( "realm" );
		
		// Each realm is created inside its own try, so one failing realm is logged and the
		// remaining ones are still added.
		while( realms.hasMoreElements() )
		{
			try
			{
				// Creator builds the instance from the realm element with a null second argument;
				// a result that is not an IRealm fails the cast and is caught below.
				Realms.addRealm( (IRealm) Creator.newInstance( realms.next(), null ) );
			}
			catch( Throwable t )
			{
				// log a message if it is possible
				if ( Log.isLogging( STARTUP_EVENT ) )
				{
					// realms.current() is the element whose realm failed, so the log names the bad
					// entry.
					Log.log( STARTUP_EVENT, "Could not materialize realm " + realms.current() + "\n" + t.toString() );
				}
			}
		}
	}
	
	private void configureDefaultRealm( Element root )
	{
		if ( !GLUEConfig.isServer() ) return;
		
		// Unlike most steps there is no hasElement check; whatever getString yields for
		// defaultRealm is passed to HTTPContext.
		HTTPContext.setDefaultRealm( root.getString( "defaultRealm" ) );
	}
	
	private void configureSessions( Element root )
	{
		// The session timeout is set on HTTPSession, while the reap cycle is set on HTTPContext.
		if ( root.hasElement( "sessionTimeout" ) ) HTTPSession.setDefaultTimeout( root.getInt( "sessionTimeout" ) );
		if ( root.hasElement( "sessionReapCycle" ) ) HTTPContext.setReapCycle( root.getInt( "sessionReapCycle" ) );
	}
	
	private void configureSOAPMessaging( Element root )
	{
		// Each of these five settings is applied only when its element exists.
		if ( root.hasElement( "optimizeSoapMessages" ) ) SOAPReference.setOptimize( root.getBoolean( "optimizeSoapMessages" ) );
		if ( root.hasElement( "soapInvokeMaxRetry" ) ) SOAPHTTPReference.setMaxRetries( root.getInt( "soapInvokeMaxRetry" ) );
		if ( root.hasElement( "soapXmlEncoding" ) ) SOAPEncodings.setDefaultEncoding( root.getString( "soapXmlEncoding" ) );
		if ( root.hasElement( "soapUseSystemDefaultEncoding" ) ) SOAPEncodings.setUseSystemDefaultEncoding( root.getBoolean( "soapUseSystemDefaultEncoding" ) );
		if ( root.hasElement( "soapAttachmentRootContentId" ) ) MultipartBuilder.setRootContentId( root.getString( "soapAttachmentRootContentId" ) );
		
		Context context = Context.application();
		
		// The four interceptor elements are copied into the application Context under their own
		// names.
		ContextUtil.copyToContext( context, root, "outboundSoapResponseInterceptor" );
		ContextUtil.copyToContext( context, root, "outboundSoapRequestInterceptor" );		
		ContextUtil.copyToContext( context, root, "inboundSoapResponseInterceptor" );
		ContextUtil.copyToContext( context, root, "inboundSoapRequestInterceptor" );	
		
		// Protocols are appended to HTTPWSDLFactory without clearing, so each getPostProtocol
		// element adds to whatever is already registered.
		Elements e = root.getElements( "getPostProtocol" );
		while( e.hasMoreElements() )
		{
			HTTPWSDLFactory.addProtocol( e.next().getString() );
		}	
	}
	
	private void configureWSDL( Element root )
	{
		// Likewise each wsdlBinding element adds a protocol to WSDL without clearing earlier ones.
		Elements e = root.getElements( "wsdlBinding" );
		while( e.hasMoreElements() )
		{
			WSDL.addProtocol(e.next().getString());
		}
		
		// targetnamespace
		String targetNamespace = root.getString( "targetNamespace" );  
		// The property is set only when the element yields a non-null string; otherwise any
		// existing targetNamespace is kept.
		if ( targetNamespace != null ) Context.application().setProperty( "targetNamespace", targetNamespace );
		
		// target namespace prefex
		String targetNamespacePrefix = root.getString( "targetNamespacePrefix" );  
		if ( targetNamespacePrefix != null ) Context.application().setProperty( "targetNamespacePrefix", targetNamespacePrefix );
		
	}
	
	/**
	 * Only the service wrapper is configured here; an exception from setServiceWrapper propagates
	 * and stops configure.
	 */
	private void configureRegistry( Element root ) throws Exception
	{
		// service wrapper
		if ( root.hasElement( "serviceWrapper" ) ) 
			ServiceWrapper.setServiceWrapper( root.getString( "serviceWrapper" ) );	
	}
	
	
	private void configureHTTPProxy( Element root )
	{
		// Runs after the system-property copy in configure and uses the same Context names as the
		// second column of systemProps.
		Context context = Context.application();
		ContextUtil.copyToContext( context, root, "httpProxyHost" );
		ContextUtil.copyToContext( context, root, "httpProxyPort" );
		ContextUtil.copyToContext( context, root, "httpProxyUser" );
		ContextUtil.copyToContext( context, root, "httpProxyPassword" );
	}
		
	private void configureWebServer( Element root )
	{
		// server socket read timeout (inbound requests)
		if ( root.hasElement( "serverSocketReadTimeout" ) ) WebServer.setDefaultTimeout( root.getInt( "serverSocketReadTimeout" ) );
		// The response buffer size goes to HTTPServletUtil, while the copy buffer size goes to
		// HTTPGetServlet.
		if ( root.hasElement( "httpResponseBufferSize" ) ) HTTPServletUtil.setBufferSize( root.getInt( "httpResponseBufferSize" ) );
		if ( root.hasElement( "httpCopyBufferSize" ) ) HTTPGetServlet.setBufferSize( root.getInt( "httpCopyBufferSize" ) );
		Elements e = root.getElements( "welcomeFile" );
		// With no welcomeFile elements the servlet keeps its existing default welcome files.
		if ( !e.hasMoreElements() ) return;
		
		// copy the welcome file list
		String [] welcomeFiles = new String[ e.size() ];
		// The array is sized from e.size() and filled in document order; for example, elements
		// "index.html" then "index.esp" give a two-entry array in that order.
		for( int i = 0; i < welcomeFiles.length; i++ )
		{
			welcomeFiles[i] = e.next().getString();
		}
		HTTPGetServlet.setDefaultWelcomeFiles( welcomeFiles );
	}
	
	
	private void configureServices( Element root )
	{		
		// getElement yields null when defaultStyle is absent, and the check leaves the default
		// SOAP binding style unchanged.
		Element defaultStyle = root.getElement( "defaultStyle" );
		if ( defaultStyle != null ) SOAPBinding.setDefaultStyle( defaultStyle.getString() );
		
		Elements services = root.getElements( "serviceInitializer" );
		
		while( services.hasMoreElements() )
		{
			Element serviceInitializer = services.next();
			
			try
			{
				// The class named by the element text is loaded through ClassLoaders and created
				// with its no-argument constructor; a class that is not an IInitializer fails the
				// cast, which is caught below.
				ServiceDescriptor.addInitializer( (IInitializer) ClassLoaders.loadClass( serviceInitializer.getString() ).newInstance() );
			}
			catch( Exception e )
			{
				// A failed initializer is only logged, and the loop continues with the next
				// serviceInitializer.
				if ( Log.isLogging( STARTUP_EVENT ) )
				{
					Log.log( STARTUP_EVENT, "could not load an instance of IIntializer, " + serviceInitializer.getString() + ".", e );
				}
			}
		}
	}
	
	
	private void configureUtils( Element root )
	{
		// The stream buffer size is changed only when streamSourceBufferSize exists.
		if ( root.hasElement( "streamSourceBufferSize" ) ) StreamSource.setBufferSize( root.getInt( "streamSourceBufferSize" ) );
		
		// set the platform proxy factory
		if ( root.hasElement( "proxyFactory" ) )
		{
			try
			{
				// A failure to set the proxy factory is logged under ERROR_EVENT and not rethrown,
				// so configuration goes on.
				PlatformProxyFactory.setProxyFactory( root.getString( "proxyFactory" ) );
			}
			catch( Exception e )
			{
				if ( Log.isLogging( ERROR_EVENT ) )
					Log.log( ERROR_EVENT, "unable to set proxy factory", e );
			}
		}
		
		Elements e = root.getElements( "mimeType" );
		while( e.hasMoreElements() )
		{
			// Each mimeType element carries extension and type as child elements.
			Element mimeTypeElement = e.next();
			
			// get the mime type infromation
			String extension = mimeTypeElement.getString( "extension" );
			// A missing extension is registered as an empty string, while type is passed as is.
			String type = mimeTypeElement.getString( "type" );
			
			// register the mime type
			MIMETypes.addMimeType( extension == null ? "" : extension, type );
		}
	}
		
	
	/**
	 * Starts the subsystems in a fixed order, with Mappings first and ESPHandler last; the first
	 * exception stops the rest and propagates out of configure.
	 */
	private void startSubSystems() throws Exception
	{
		Mappings.startup();
		Registry.startup();
		HTTPResourceLoader.startup();
		SOAPWSDLFactory.startup();
		WSDL.startup();
		SOAPHTTPHandler.startup();
		WSDLHandler.startup();
		GetPostHandler.startup();
		ESPHandler.startup();
	}
	
	/**
	 * registers frequently used classes under the "classes" property of the application context
	 */
	private void cacheClasses()
	{
		// Each line loads its class only while the static field is still null, and later calls
		// reuse the cached Class; every call still passes all 21 classes to addProperty under the
		// single key "classes".
		Context.application().addProperty( "classes", registryClass == null ? ( registryClass = classForName( "electric.registry.Registry" ) ) : registryClass );	
		Context.application().addProperty( "classes", compoundRegistryClass == null ? ( compoundRegistryClass = classForName( "electric.registry.compound.CompoundRegistry" ) ) : compoundRegistryClass );	
		Context.application().addProperty( "classes", webServerClass == null ? ( webServerClass = classForName( "electric.webserver.WebServer" ) ) : webServerClass );	
		Context.application().addProperty( "classes", streamSourceClass == null ? ( streamSourceClass = classForName( "electric.util.io.StreamSource" ) ) : streamSourceClass );	
		Context.application().addProperty( "classes", serviceDescriptorClass == null ? ( serviceDescriptorClass = classForName( "electric.application.service.ServiceDescriptor" ) ) : serviceDescriptorClass );	
		Context.application().addProperty( "classes", platformProxyFactoryClass == null ? ( platformProxyFactoryClass = classForName( "electric.util.proxy.platform.PlatformProxyFactory" ) ) : platformProxyFactoryClass );	
		Context.application().addProperty( "classes", mimeTypesClass == null ? ( mimeTypesClass = classForName( "electric.util.mime.MIMETypes" ) ) : mimeTypesClass );	
		Context.application().addProperty( "classes", httpGetServletClass == null ? ( httpGetServletClass = classForName( "electric.servlet.httpget.HTTPGetServlet" ) ) : httpGetServletClass );	
		Context.application().addProperty( "classes", serviceWrapperClass == null ? ( serviceWrapperClass = classForName( "electric.service.wrapper.ServiceWrapper" ) ) : serviceWrapperClass );	
		Context.application().addProperty( "classes", wsdlClass == null ? ( wsdlClass = classForName( "electric.wsdl.WSDL" ) ) : wsdlClass );	
		Context.application().addProperty( "classes", soapReferenceClass == null ? ( soapReferenceClass = classForName( "electric.soap.SOAPReference" ) ) : soapReferenceClass );	
		Context.application().addProperty( "classes", soapHttpReferenceClass == null ? ( soapHttpReferenceClass = classForName( "electric.soap.http.SOAPHTTPReference" ) ) : soapHttpReferenceClass );
		Context.application().addProperty( "classes", soapEncodingsClass == null ? ( soapEncodingsClass = classForName( "electric.soap.SOAPEncodings" ) ) : soapEncodingsClass );	
		Context.application().addProperty( "classes", multipartBuilderClass == null ? ( multipartBuilderClass = classForName( "electric.util.mime.MultipartBuilder" ) ) : multipartBuilderClass );	
		Context.application().addProperty( "classes", httpSessionClass == null ? ( httpSessionClass = classForName( "electric.servlet.sessions.HTTPSession" ) ) : httpSessionClass );		
		Context.application().addProperty( "classes", httpContextClass == null ? ( httpContextClass = classForName( "electric.servlet.HTTPContext" ) ) : httpContextClass );		
		Context.application().addProperty( "classes", socketChannelClass == null ? ( socketChannelClass = classForName( "electric.net.socket.SocketChannel" ) ) : socketChannelClass );		
		Context.application().addProperty( "classes", socketFactoriesClass == null ? ( socketFactoriesClass = classForName( "electric.net.socket.SocketFactories" ) ) : socketFactoriesClass );	
		Context.application().addProperty( "classes", monitoredRootClass == null ? ( monitoredRootClass = classForName( "electric.util.directory.MonitoredRoot" ) ) : monitoredRootClass );	
		Context.application().addProperty( "classes", applicationClass == null ? ( applicationClass = classForName( "electric.application.Application" ) ) : applicationClass );	
		Context.application().addProperty( "classes", channelPoolClass == null ? ( channelPoolClass = classForName( "electric.net.channel.ChannelPool" ) ) : channelPoolClass );		
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so
	 * cacheClasses needs no throws clause.
	 */
	static Class classForName( String className ) 
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException cne )
		{
			// Only the message of the original exception is carried over; the exception itself is
			// not attached as a cause.
			throw new NoClassDefFoundError(cne.getMessage());
		}
	}
}
