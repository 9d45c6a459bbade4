package electric.service.object;

import electric.directory.DirectoryException;
import electric.directory.IContainer;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.IService;
import electric.servlet.cookies.Cookies;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.Value;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.util.http.IHTTPConstants;
import electric.util.javaparser.JavaInterface;
import electric.util.reflect.Invocation;
import electric.util.reflect.JavaComment;
import electric.util.reflect.Reflect;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is an implementation of IService to expose any Java object
 * as a web service.
 */

public class ObjectService implements IService, IContainer, IReference, IWSDLConstants, IHTTPConstants, IHasClassLoader
{
/**
 * These values double as indexes into modes, so their order must match that array.
 */
static final int    APPLICATION        = 0;
static final int    REQUEST            = 1;
static final int    SESSION            = 2;
private static final Class[] EXCLUDED = { Object.class };

/*
 * property names
 */

public static final String ACTIVATION = "activation";
public static final String CLASS_NAME = "className";

private static final String[] modes = { "application", "request", "session"};

private Context     _context = new Context();
private Object      _object;
private String      _className;
private Class       _class;
private String      _description;
/**
 * -1 means the mode is not resolved yet; getMode reads the "activation" property on first use.
 */
private int         _mode    = -1;
private WSDL        _wsdl;
private String      _path;

private Class[]     _interfaces;

/**
 * This constructor creates an ObjectService with no associated object.
 */

public ObjectService()
  {
  }
  
/**
 * This constructor creates an ObjectService that exposes the specified object
 * or class.
 */

public ObjectService(
  Object object )
  {
  setObject( object );
  }

/**
 * Creates an ObjectService for the class with the given name.
 */

public ObjectService(
  String className )
  {
  setClassName( className );
  }

/**
 * Returns a string representation of this ObjectService
 */

public String toString()
  {
  return "ObjectService( className=" + getClassName() + ", mode=" + getModeString() + " )";
  }

/**
 * Returns the context associated with this service.
 */

public synchronized Context getContext()
  {
  return _context;
  }

/**
 * Sets the context associated with this service.
 */

public synchronized void setContext( Context context )
  {
  _context = context;
  }

/**
 * Returns the registry path of this service, computed once and then cached.
 */

public synchronized String getPath()
  {
  // Cached after the first lookup, so a later registry move is not reflected here.
  if ( _path != null ) return _path;
  
  // the registry does the work of finding the name or constructing one
  _path = Registry.getPath( "/", this );
  
  return _path;
  }
  
/**
 * Returns the web service's description.
 */

public synchronized String getDescription()
  {
  if ( _description != null )
    {
    return _description;
    }

  _description = _context.getStringProperty( "description" );
  
  if ( _description == null )
    {
    _description = getDefaultDescription();
    }
  
  return _description;
  }

/**
 * Sets the web service's description.
 */

public synchronized void setDescription(
  String description )
  {
  _description = description;
  _context.setProperty( "description", description );
  }

/**
 * Returns the default description for this Service. The string is obtained
 * from the JavaComment of the interface declaring the first declared method
 * that is part of an interface and has such a comment.
 * 
 * @return the description of the service, or the class name followed by
 * " web service" if no comment is found.
 */

public String getDefaultDescription()
  {
  // Uses declared methods only, so methods inherited from superclasses don't contribute a
  // description.
  Method[] methods = getJavaClass().getDeclaredMethods();  
  for ( int i = 0; i < methods.length; i++ ) 
    {
    Method method = Reflect.getInterfaceMethod( methods[ i ] );
    if ( method == null ) continue;   // this is not part of an interface
    
    Class javaInterface = method.getDeclaringClass();
    JavaInterface interfaze = JavaInterface.getInterface( javaInterface );
    
    if ( interfaze == null ) continue;
    
    JavaComment comment = interfaze.getComment();
    if ( ( comment == null ) || ( comment.getText() == null ) ) continue; 
    return comment.getText().trim();
    }
  
  return getClassName() + " web service";
  }

/**
 * Returns the Java object associated with this ObjectService. When activation
 * is set to session, the returned Java object is obtained from the current
 * HTTP session.
 */

public synchronized Object getObject()
  {
  try
    {
    // An activation string that does not match a known mode is refused by setMode with an
    // IllegalArgumentException.
    switch ( getMode() )
      {
      case APPLICATION:
        return getApplicationObject();
        
      case REQUEST:
        return getRequestObject();

      case SESSION:
        return getSessionObject();
        
      default:
        return null;
      }
    }
  catch ( Exception e )
    {
    // Checked instantiation failures come out unchecked, wrapped in WrappedException.
    throw new WrappedException( e );
    }
  }

private Object getApplicationObject()
  throws IllegalAccessException, InstantiationException
  {
  // In application mode one instance is created lazily and shared by all callers.
  if ( _object == null )
    {
    _object = newInstance();
    } 

  return _object;
  }

private Object getRequestObject()
  throws IllegalAccessException, InstantiationException
  {
  return newInstance();
  }

private Object getSessionObject()
  throws IllegalAccessException, InstantiationException
  {
  Context context  = Context.thread();
  HttpServletRequest request = (HttpServletRequest)context.getProperty( "httpRequest" );

  // Session activation needs the request that ServletServer.service puts on the thread context.
  if ( request == null )
    {
    throw new InstantiationException( "unable to obtain HTTP request. services with session activation can be invoked only via HTTP" );
    }

  HttpSession session = request.getSession( false );
  
  // A leftover GLUE-Session cookie with no live session means the session expired; the cookie is
  // cleared by max age 0, and no fresh object is created silently.
  if ( session == null )
    {
    Cookie cookie = Cookies.getCookie( request.getCookies(), "GLUE-Session" );
    if ( cookie != null )
      {
      // remove cookie
      HttpServletResponse response = (HttpServletResponse)context.getProperty( "httpResponse" );
      cookie.setMaxAge( 0 );
      response.addCookie( cookie );
      throw new IllegalAccessException( "session has expired. cannot create new session object" );
      }

    session = request.getSession( true );
    }

  // Session objects are keyed by the service's registry path, so each service gets its own object
  // within one session.
  Object object = session.getAttribute( getPath() );

  if ( object == null )
    {
    object = newInstance();
    session.setAttribute( getPath(), object );
    }

  return object;
  }

private Object newInstance()
  throws IllegalAccessException, InstantiationException
  {
  // Requires a public no-argument constructor.
  return getJavaClass().newInstance();
  }

/**
 * Sets the Java object or class that this ObjectService will expose to clients.
 */

protected void setObject(
  Object object )
  {
  if ( object instanceof Class )
    {
    setClassName( ((Class)object).getName() );
    _class = (Class)object;
    }
  else
    {
    setClassName( object.getClass().getName() );
    _class = object.getClass();
    _object = object;
    }
  }

/**
 * Returns the class name of this ObjectService.
 */

public synchronized String getClassName()
  {
  if ( _className != null )
    {
    return _className;
    }
  
  _className = _context.getStringProperty( CLASS_NAME );
  
  return _className;
  }

/**
 * Sets the class name of this ObjectService. The <var>className</var> must be fully
 * qualified.
 */

public synchronized void setClassName(
  String className )
  {
  _className = className;
  // A new class name drops the cached instance and class, so both are rebuilt lazily from the new
  // name.
  _object    = null;
  _class     = null;
  
  _context.setProperty( CLASS_NAME, className );
  }

/**
 * Validates the given class name. Only checks to see that the class
 * name is not null.
 */

public static void validateClassName(
  String className )
  throws IllegalArgumentException
  {
  if ( className == null )
    throw new IllegalArgumentException( "missing class name" );
  }

/**
 * Returns the class of the Java object.
 */

public synchronized Class getJavaClass()
  {
  if ( _class != null )
    {
    return _class;
    }
    
  // for extrinsic JavaServices
  //
  try
    {
    String className = getClassName();
    if ( className != null )
      {
      // Left null when no class name is known, and then callers such as getClassLoader fail.
      _class = ClassLoaders.loadClass( className );
      }
    }
  catch ( Exception e )
    {
    throw new WrappedException( e );
    }
    
  return _class;
  }

/**
 * Sets the service's activation mode.
 */

public synchronized void setMode(
  int mode )
  {
  _mode = mode;
  _context.setProperty( ACTIVATION, getModeString() );
  }

public synchronized int getMode()
  {
  if ( _mode != -1 )
    {
    return _mode;
    }
  
  String activation = _context.getStringProperty( ACTIVATION );
    
  if ( activation == null )
    {
    // When no activation property is set, the mode defaults to application.
    _mode = APPLICATION;
    return _mode;
    }

  setMode( activation );
  
  return _mode;
  }

public static int getMode(
  String mode )
  {
  for ( int i = 0; i < modes.length; i++ )
    {
    // Matching ignores case; unknown or null input returns -1.
    if ( modes[ i ].equalsIgnoreCase( mode ) )
      {
      return i;
      }
    }

  return -1;
  }

public String getModeString()
  {
  return modes[ getMode() ];
  }

public void setMode(
  String modestr )
  throws IllegalArgumentException
  {
  validateMode( modestr );
  setMode( getMode( modestr ) );
  }

/**
 * Validates the given activation mode. Only allows the strings:
 * "application", "request" and "session".
 */

public static void validateMode(
  String mode )
  throws IllegalArgumentException
  {
  if ( getMode( mode ) == -1 )
    {
    throw new IllegalArgumentException( "mode can only be application, request or session" );
    }
  }

protected synchronized Class[] getInterfaces() throws ClassNotFoundException
  {
  if ( _interfaces != null )
    {
    return _interfaces;
    }
    
  // The array is cached only once every class has loaded, so a class that fails to load fails
  // each later call too instead of leaving the interfaces loaded before it.
  Class[] interfaces = new Class[ 0 ];
  
  for ( Enumeration e = _context.getProperties( "interface" ); e.hasMoreElements(); )
    {
    String interfaceName = (String)e.nextElement();
    Class  javaInterface = ClassLoaders.loadClass( interfaceName, getClassLoader() );
    
    interfaces = (Class[])ArrayUtil.addElement( interfaces, javaInterface );
    }

  _interfaces = interfaces;
  return _interfaces;
  }



// ****************************************************************
//
// Interface: IContainer
//
// ****************************************************************

public String getPath( Object object ) throws DirectoryException
  {
  // The service contains only its own exposed object, found at the empty path.
  return _object == object ? "" : null;
  }

// ****************************************************************
//
// Interface: IService
//
// ****************************************************************

/**
 * @see IService#invoke( Method method, Object[] args, Context context )
 */

public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
  return Invocation.invoke( getObject(), method, args );
  }

public Value invoke( String name, Object[] args, Class[] parameterTypes, Context context ) throws Throwable
  {
  return Invocation.invoke( getObject(), name, args, parameterTypes );
  }

public Value invoke( String name, String[] args, Context context ) throws Throwable
  {
  return Invocation.invoke( getObject(), name, args );
  }

public ClassLoader getClassLoader()
  {
  return getJavaClass().getClassLoader();
  }

/**
 * Returns this ObjectService as its own reference.
 */

public IReference getReference()
  {
  return this;
  }

/**
 * Returns the WSDL document describing the service. The WSDL is generated on
 * first use and then cached; if generation fails, null is returned.
 */

public WSDL getWSDL()
  {
  // A failed generation leaves _wsdl null, so the next call tries again.
  if ( _wsdl != null ) return _wsdl;

  try
    {
    XURL[]   endpoints = null;

    // get the WSDL's name, namespace, and endpoints
    //
    String className = Strings.getLocalJavaName( getJavaClass().getName() );

    String namespace = WSDL.getTargetNamespace( className, _context );

    // the endpoints are any where that point to this ObjectService
    //
    endpoints = getEndpoints();

    // interfaces explicitly configured for this service
    //
    Class[] interfaces = getInterfaces();
    
    // Generation may need the service's class loader, so it is placed on the thread context and
    // removed in finally.
    Context.thread().setProperty( "classLoader", getClassLoader() );
    
    // construct a WSDL for this web service using the information above
    // along with this service's Context
    //
    if ( interfaces.length > 0 )
      {
      _wsdl = WSDLLoader.getWSDL( className, namespace, endpoints, getDescription(), _context, getJavaClass(), interfaces );
      }
    else
      {
     /**
      * remove all methods defined by java.lang.Object from the list of methods
      */
      Method[] methods = Reflect.getMethodsNotImplementedBy( getJavaClass().getMethods(), EXCLUDED );
      _wsdl = WSDLLoader.getWSDL( className, namespace, endpoints, getDescription(), _context, methods );
      }
    }
  catch ( Exception e )
    {
    e.printStackTrace();
    }
  finally
    {
    Context.thread().removeProperty( "classLoader" );
    }

  return _wsdl;
  }


/**
 * Return the endpoints of this ObjectService. These are taken from the
 * "endpoint" properties of the context if there are any; otherwise they are
 * all the paths of this service in the Registry, or its default registry path
 * if it has none.
 */

protected XURL[] getEndpoints() throws MalformedURLException
  {
  XURL[] endpoints = null;
  
  // any "endpoint" tags means user wants complete control
  Enumeration e = _context.getProperties( "endpoint" );
  
  // Any configured endpoint replaces the registry-derived endpoints completely.
  if ( e.hasMoreElements() )
    {
    // complete control
    //
    endpoints = new XURL[ 0 ];
    
    while ( e.hasMoreElements() )
      {
      endpoints = (XURL[])ArrayUtil.addElement( endpoints, new XURL( (String)e.nextElement() ) );
      }

    return endpoints;
    }
  
  String[] paths = Registry.getAllPaths( this );
  // An unregistered service still gets one endpoint, at its default registry path.
  if ( paths.length == 0 ) paths = new String[] { Registry.getPath( "/", this ) };
  
  endpoints = new XURL[ paths.length ];
  
  for ( int i = 0; i < endpoints.length; i++ )
    {
    endpoints[ i ] = new XURL( paths[ i ] );
    }
    
  return endpoints;
  }
}
