/*
 * Holds the settings of one service. They are read from a service XML descriptor, or built from a
 * class name, interfaces and an optional factory, and can be written back out as a Document.
 * Reading goes through setDefaults, which removes each recognized child of the root into a field
 * and keeps whatever is left as extensibility elements. getDocument reverses this through
 * writeDefaults. The service object and context are produced lazily: the first getObject or
 * getContext call runs the static initializer list, and its first entry, Constructor, fills
 * serviceObject through the instantiator.
 */
package electric.application.service;

import electric.application.service.initializer.Constructor;
import electric.application.service.initializer.ContextProperties;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

public class ServiceDescriptor
{
  /**
   * list of extension initializers for this service. Order is important
   */
  private static IInitializer[] handlers;
  
  static
  {
    // Constructor is first, so serviceObject is already set when ContextProperties and any added
    // initializer run.
    ServiceDescriptor.handlers = new IInitializer[]
    {
      new Constructor(),
      new ContextProperties()
    };
  }
  
  private static final long ERROR_EVENT = Log.getCode( "ERROR" );

  /**
   * Starts as an empty Context and can be replaced through setContext; getContext hands it out
   * only after the initializers have run.
   */
  transient Context context = new Context();

  /**
   * the object instance related to this descriptor
   */
  transient Object serviceObject = null;

  /**
   * setServiceEnvironment() has already been called
   */
  private transient boolean serviceEnvironmentSet = false;
  
  public String activation; 
  
  public String dataDirectory;

  public String description;

  public String endpoint;
  public String namespace;
  
  public String soapAction;
  
  public String style;
  
  public String targetNamespace;
  
  /**
   * Array fields start as empty arrays, not null; setDefaults replaces them with arrays that are
   * empty when the descriptor has no matching children.
   */
  public String[] xmlInclude = new String[]{};

  public String[] inboundSoapRequestInterceptor = new String[]{};
  public String[] outboundSoapResponseInterceptor = new String[]{};
  
  public Element[] dataHandler = new Element[]{};
  
  public String[] intf = new String[]{};

  /**
   * a flag indicating if the service should be published, defaulted to
   * true when the descriptor does not specify it.
   */
  public boolean publish;
  
  /**
   * setDefaults makes this an Instantiator when a constructor element is present and a Factory
   * otherwise; the String constructor picks Factory only for a non-null factory name.
   */
  public Instantiator instantiator;
  
  /**
   * all unrecognized xml elements found in the service descriptor
   */
  public Element[] extensibilityElements = new Element[]{};

  public ServiceDescriptor()
  {}

  public ServiceDescriptor( Document descriptor ) throws ParseException
  {
    // setDefaults removes every recognized element from the root it reads, and here it reads a new
    // Document built from the argument.
    readDescriptor( new Document( descriptor ) );
  }

  /**
   * args and className go onto the instantiator; intf is stored as given, and a null array is
   * tolerated later because writeElements skips it.
   */
  public ServiceDescriptor( String className, String[] intf, String factory, String[] args )
  {
    if( factory == null )
      instantiator = new Instantiator();
    else
      instantiator = new Factory( factory );

    instantiator.args = args;
    instantiator.className = className;
    this.intf = intf;
  }
  
  public ServiceDescriptor( File file ) throws ParseException
  {
    readDescriptor( file );
  }

  public boolean isFactory()
  {
    return instantiator instanceof Factory;
  }

  public void setContext( Context context )
  {
    this.context = context;
  }

  public Context getContext() throws Throwable
  {
    // The first call runs the initializers with a null class loader before the context is
    // returned.
    if( ! serviceEnvironmentSet )
      setServiceEnvironment( null );
    return context;
  }

  public Document getDocument()
  {
    // Known fields are written first and extensibility elements appended after them, so
    // unrecognized elements read from a file come out after the standard ones.
    Document doc = new Document();
    
    Element root = doc.addElement( "service" );

    writeDefaults( root );
    
    for( int i = 0; i < extensibilityElements.length; i++ )
      root.addElement( extensibilityElements[ i ] );
    
    return doc;
  }

  public Element[] getExtensibilityElements()
  {
    return extensibilityElements;
  }
  
  public Element getExtensibilityElement( String name )
  {
    // Exact name match; the first match wins and null means none.
    for( int i = 0; i < extensibilityElements.length; i++ )
    {
      if( extensibilityElements[ i ].getName().equals( name ) )
        return extensibilityElements[ i ];
    }
    
    return null;
  }

  public Element[] getExtensibilityElements( String name )
  {
    // Every match is collected in document order; nothing matching gives an empty array, not null.
    Element[] elements = new Element[]{};
    
    for( int i = 0; i < extensibilityElements.length; i++ )
    {
      if( extensibilityElements[ i ].getName().equals( name ) )
        elements = (Element[]) ArrayUtil.addElement( elements, extensibilityElements[ i ] );
    }

    return elements;
  }  
  
  public void addExtensibilityElement( Element element )
  {
    extensibilityElements = (Element[]) ArrayUtil.addElement( extensibilityElements, element );
  }  

  private void readDescriptor( File file ) throws ParseException
  {
    readDescriptor( new Document( file ) );
  }

  private void readDescriptor( Document doc ) throws ParseException
  {
    Element root = doc.getRoot();
    
    setDefaults( root );
  }

  //-------------------------------------------------------------------------------
  // static 
  //-------------------------------------------------------------------------------
  
  public static File create( String className, String[] intf, String factory, String location, String relativePath ) throws IOException
  {
    // The descriptor gets an empty argument list before being written; see save for how the file
    // path is formed.
    ServiceDescriptor descriptor = new ServiceDescriptor( className, intf, factory, new String[]{} );
    
    return save( location, descriptor.getDocument(), relativePath );
  }

  public static File save( String location, Document doc, String relativePath ) throws IOException
  {
    // The suffix check ignores case: "math/Calc" becomes "math/Calc.xml", while "Calc.XML" is kept
    // as it is. Parent directories are created before the write.
    if( ! relativePath.toLowerCase().endsWith( ".xml" ) )
      relativePath += ".xml";
    
    File file = new File( location, relativePath );
    
    new File( file.getParent() ).mkdirs();
    
    doc.write( file );

    return file;
  }
  
  public void setServiceEnvironment( ClassLoader loader ) throws Throwable
  {
    // The flag is set before the handlers run, so if one throws, later getObject or getContext
    // calls do not retry. A direct call to this method always runs the whole list again.
    serviceEnvironmentSet = true;
    
    int index = 0;
    
    for( index = 0; index < handlers.length; index++ )
      handlers[ index ].create( this, loader );
  }
  
  /**
   * returns the service object specified in this descriptor, running the
   * initializers first if that has not been done yet.
   */
  public Object getObject() throws Throwable
  {
    if( ! serviceEnvironmentSet )
      setServiceEnvironment( null );
    
    // Stays null when no initializer set an object, for example when Constructor found no
    // instantiator.
    return serviceObject;
  }
  
  public void setObject( Object serviceObject )
  {
    this.serviceObject = serviceObject;
  }
  
  /**
   * adds a new extension to initialize a service when it is loaded
   */
  public static void addInitializer( IInitializer initializer )
  {
    // Affects all descriptors, but only from each descriptor's next setServiceEnvironment call.
    handlers = (IInitializer[]) ArrayUtil.addElement( handlers, initializer );
  }

  /**
   * Each single-valued element is removed and its text stored. A missing element gives null,
   * except for description ("No Description") and publish (true). Removing elements as it goes is
   * what leaves only unknown children for the final loop, so a newly recognized element must be
   * removed here or it is also kept as an extensibility element.
   */
  private void setDefaults( Element root )
  {
    //------------------------------------------------------------
    // activation
    //------------------------------------------------------------

    Element element = root.removeElement( "activation" );
    
    activation = element == null ? null : element.getString(); 

    //------------------------------------------------------------
    // data directory
    //------------------------------------------------------------

    element = root.removeElement( "dataDirectory" );
    
    dataDirectory = element == null ? null : element.getString();

    //------------------------------------------------------------
    // description
    //------------------------------------------------------------

    element = root.removeElement( "description" );
    
    description = element == null ? "No Description" : element.getString();

    //------------------------------------------------------------
    // data handler
    //------------------------------------------------------------

    dataHandler = getValues( "dataHandler", root );
    
    //------------------------------------------------------------
    // endpoint
    //------------------------------------------------------------
    
    element = root.removeElement( "endpoint" );
    
    endpoint = element == null ? null : element.getString();

    //------------------------------------------------------------
    // inbound soap request interceptor
    //------------------------------------------------------------
    
    inboundSoapRequestInterceptor = getStringValues( "inboundSoapRequestInterceptor", root );

    //------------------------------------------------------------
    // interface
    //------------------------------------------------------------
    
    intf = getStringValues( "interface", root );

    //------------------------------------------------------------
    // outbound soap response interceptor
    //------------------------------------------------------------
    
    outboundSoapResponseInterceptor = getStringValues( "outboundSoapResponseInterceptor", root );
    
    //------------------------------------------------------------
    // namespace
    //------------------------------------------------------------

    element = root.removeElement( "namespace" );
    
    namespace = element == null ? null : element.getString();

    //------------------------------------------------------------
    // publish
    //------------------------------------------------------------

    element = root.removeElement( "publish" );
    
    // A publish element that is present is parsed by Strings.getBoolean, with true as its
    // fallback.
    publish = element == null ? true : Strings.getBoolean( element.getString(), true );

    //------------------------------------------------------------
    // soap action
    //------------------------------------------------------------

    element = root.removeElement( "soapAction" );
    
    soapAction = element == null ? null : element.getString();

    //------------------------------------------------------------
    // style
    //------------------------------------------------------------

    element = root.removeElement( "style" );
    
    style = element == null ? null : element.getString();

    //------------------------------------------------------------
    // target namespace
    //------------------------------------------------------------

    element = root.removeElement( "targetNamespace" );
    
    targetNamespace = element == null ? null : element.getString();

    //------------------------------------------------------------
    // xmlInclude
    //------------------------------------------------------------

    xmlInclude = getStringValues( "xmlInclude", root );
    
    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------

    Element constructor = root.removeElement( "constructor" );

    // A descriptor without a constructor element always gets a Factory, built from whatever
    // removeElement returns for "factory".
    if( constructor != null )
      instantiator = new Instantiator( constructor );
    else
      instantiator = new Factory( root.removeElement( "factory" ) );

    //------------------------------------------------------------
    // All unrecognized elements go into extensibilityElements[]
    //------------------------------------------------------------

    Elements elements = root.getElements();
    
    // Runs after all the removals, so only children that no step above consumed are kept.
    while( elements.hasMoreElements() )
      addExtensibilityElement( elements.next() );
  }
  
  /**
   * write element structure.
   */
  private void writeDefaults( Element root )
  {
    // The instantiator writes its own elements first. Scalar fields are written only when
    // non-null, except publish, which is always written as "true" or "false".
    instantiator.writeDescriptor( root );
    
    writeElement( root, "activation", activation );

    writeElement( root, "dataDirectory", dataDirectory );
    
    writeElement( root, "description", description );
    
    writeElement( root, "endpoint", endpoint );
    
    writeElement( root, "namespace", namespace );
    
    writeElement( root, "publish", "" + publish );
    
    writeElement( root, "soapAction", soapAction );
    
    writeElement( root, "style", style );
    
    writeElement( root, "targetNamespace", targetNamespace );
    
    writeElements( root, "xmlInclude", xmlInclude );
    
    writeElements( root, "outboundSoapResponseInterceptor", outboundSoapResponseInterceptor );
    
    writeElements( root, "inboundSoapRequestInterceptor", inboundSoapRequestInterceptor );

    writeElements( root, "interface", intf );
    
    if( dataHandler != null )   
      for( int i = 0; i < dataHandler.length; i++ )
        root.addElement( dataHandler[ i ] );
  }
  
  private void writeElement( Element parent, String name, String value )
  {
    if( value != null )
      parent.addElement( name ).setText( value );
  }

  private void writeElements( Element parent, String name, String[] values )
  {
    if( values != null )
    {
      for( int i = 0; i < values.length; i++ )
        parent.addElement( name ).setText( values[ i ] );
    }
  }
    
  /**
   * Keeps the removed children as whole elements, including empty ones, in document order.
   */
  private Element[] getValues( String name, Element parent )
  {
    Elements elements = parent.removeElements( name );
    
    Element[] values = new Element[]{};
    
    while( elements.hasMoreElements() )
      values = (Element[]) ArrayUtil.addElement( values, elements.next() );

    return values;
  }
  
  /**
   * Only non-empty text is kept, though every matching child is removed: interface elements with
   * the texts "A", "" and "B" give {"A", "B"}.
   */
  private String[] getStringValues( String name, Element parent )
  {
    Elements elements = parent.removeElements( name );
    
    String[] values = new String[]{};
    
    while( elements.hasMoreElements() )
    {
      String value = elements.next().getString();
      
      if( value == null || value.equals( "" ) )
        continue;

      values = (String[]) ArrayUtil.addElement( values, value );
    }
    
    return values;
  }

}
