/*
 * Generates Java source and a type map file from a WSDL document. main parses command-line flags
 * into static fields, then the no-argument wsdl2java passes them to the public wsdl2java. That
 * method resets and configures the global Mappings, loads the WSDL and requires at least one SOAP
 * binding. It then writes one interface per binding, plus a helper when there is exactly one
 * binding and at least one service. Next come the Out and InOut holder classes for output
 * parameter types. Last, it writes one class per non-array schema type and a single map file named
 * after the service. Mappings holds state across all of these steps, and a lazily cached
 * SOAPBinding class is shared by the three lookups that filter bindings and types.
 */
package electric.wsdl.tools;

import electric.glue.config.GLUEConfig;
import electric.holder.Holders;
import electric.registry.RegistryException;
import electric.security.Credentials;
import electric.security.Login;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;
import electric.wsdl.Binding;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 generates java interfaces, helpers, holders, data structures and map files from a wsdl
 */
public class WSDL2Java implements ILoaderConstants
{
  private static final String DEFAULT_INTERFACE_PREFIX = "I";
  private static final String DEFAULT_INTERFACE_SUFFIX = "";

  /**
   * Read from the system properties when the class is initialized.
   */
  private static final String PATH_SEPARATOR = Context.getSystemProperty( "path.separator" );

  /**
   * Command-line state set by processArgs and read only by the no-argument wsdl2java, so
   * processArgs must run first; a later url argument replaces an earlier one.
   */
  private static String url = null;
  private static String dir = "";
  private static String pkg = null;
  /**
   * Default input path for map files, kept unless -a or -i replaces it.
   */
  private static String mapPath = Paths.getElectricWebInfPath()+"maps";
  /**
   * Output location for the map file; stays null until -a or -o sets it, and the first of those to
   * run wins because each assigns it only while it is null.
   */
  private static String mapDir = null;
  private static String namespacePrefix = null;
  private static boolean checkedExceptions = false;
  private static boolean verbose = false;
  private static String interfacePrefix = DEFAULT_INTERFACE_PREFIX;

  /**
   * Runs once when the class is initialized, so before main parses any argument.
   */
  static
    {
    Product.startup();
    }


  /**
   <br><br><b>usage:</b>
   <br>
   <br>wsdl2java [options]* url
   <br>
   <br><b>where:</b>
   <br>  -c     checked exceptions
   <br>  -d dir output directory for java files, '.' by default   
   <br>  -j prefix - namespace prefix
   <br>  -o dir/jar  output location for map files, '.' by default  
   <br>  -p package set default package
   <br>  -y prefix set interface prefix
   <br>
   <br>  url     path of wsdl
   <br>
   <br><b>examples:</b>
   <br>
   <br>wsdl2java http://services.xmethods.net/soap/urn:xmethods-delayed-quotes.wsdl -p examples.wsdl   
   <br>  create java bindings and map files for service at specified wsdl, place into package examples.wsdl 
   */
  public static void main( String[] args )
    {
    // With no arguments nothing is generated; only the usage text is shown.
    if ( args.length == 0 )
      {
      printUsage();
      return;
      }

    // Any failure, including a bad flag thrown by processArgs, prints the stack trace and usage
    // and ends the JVM with status -1.
    try
      {
      processArgs( args );

      wsdl2java();
      }
    catch ( Throwable t )
      {
      t.printStackTrace();
      printUsage();

      System.exit( -1 );
      }
    }
  
  /**
   * Called both when there are no arguments and after any failure in main.
   */
  private static void printUsage()
    {
    System.out.println( "usage: wsdl2java [-Dname=value]* url [-a appname] [-c] [-d dir] [-i path] [-j namespace] [-l realm usr passwd] [-o dir/jar] [-p package] [-v] [-x cmdfile] [-y prefix]" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value        = set java system property" );
    System.out.println( "  url                 = path of wsdl" );
    System.out.println( "  -a appname          = read/write map files from appname\\WEB-INF\\maps" );
    System.out.println( "  -c                  = checked exceptions" );
    System.out.println( "  -d dir              = output directory for java files, '.' by default" );
    System.out.println( "  -i path             = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
    System.out.println( "  -j prefix           = namespace prefix" );
    System.out.println( "  -l realm usr passwd = login credentials" );
    System.out.println( "  -o dir/jar          = output location for map files, '.' by default" );
    System.out.println( "  -p package          = set default package" );
    System.out.println( "  -v                  = verbose" );
    System.out.println( "  -x cmdfile          = command file to execute" );
    System.out.println( "  -y prefix           = interface prefix" );
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "wsdl2java http://services.xmethods.net/soap/urn:xmethods-delayed-quotes.wsdl -p examples.wsdl" );
    System.out.println( "  create java bindings and map files for service at specified wsdl, place into package examples.wsdl" );
    }

  private static void processArgs( String[] args ) throws Throwable
    {
    String       arg;
    
    // Each flag that takes a value reads it with ++a, so the loop skips that value and it is never
    // mistaken for the url.
    for( int a=0; a<args.length; a++ )
      {
      arg = args[ a ];
      if ( !arg.startsWith( "-" ) )
        {
        url = arg;
        }
      else
        {
        // Guarding the length keeps charAt( 1 ) below from being called on a one-character string.
        if ( args[a].length() == 1 )
          {
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
          }
      
        // Only the second character selects the option, so for example "-verbose" is treated as
        // -v.
        switch( args[a].charAt( 1 ) )
          {
          case 'D':
            // The whole argument, such as "-Dname=value", is handed over, not just its value.
            ToolUtil.setProperty( arg );
            
            break;

          case 'a':
            String appDir = Strings.getString( "a", args, ++a );
            
            // The directory is first tried as given, then resolved under the application home; if
            // neither exists, parsing stops with an exception.
            File file = new File( appDir );
            if ( !file.exists() )
              {
              file = new File( GLUEConfig.getApplicationHome(), appDir );
              }
            if ( !file.exists() )
              {
              throw new IllegalArgumentException( "cannot find application directory at "+file.getAbsolutePath() );
              }
            
            // -a redirects map input to <app>/WEB-INF/maps; a later -i still replaces this path,
            // while an earlier -i is replaced by it.
            mapPath = new File( file, "WEB-INF"+File.separator+"maps" ).getAbsolutePath();
            // mapDir is assigned only while it is still null, so -o given before -a keeps its
            // location and -o given after -a is ignored.
            if ( mapDir == null )
              {
              mapDir = mapPath;
              }
            
            break;
            
          case 'c':
            checkedExceptions = true;
            
            break;
            
          case 'd':
            dir = Strings.getString( "d", args, ++a );
            // Ensures the output directory ends in a separator, so "gen" becomes "gen" plus
            // File.separator.
            if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
              {
              dir += File.separator;
              }
            
            break;
            
          case 'i':
            mapPath = Strings.getString( "i", args, ++a );
            // The ';'-joined list is what Mappings.readMappings receives, with STANDARDMAP
            // inherited from ILoaderConstants.
            mapPath = mapPath + ";" + ILoaderConstants.STANDARDMAP; //include the standard maps
            
            break;
            
          case 'j':
            namespacePrefix = Strings.getString( "j", args, ++a );
            
            break;
            
          case 'l':
            String realm = Strings.getString( "l", args, ++a );
            String user = Strings.getString( "l", args, ++a );
            String password = Strings.getString( "l", args, ++a );
            // The credentials are registered during parsing, so they are in place before the WSDL
            // is loaded.
            Login.setCredentials( realm, new Credentials( user, password ) );
          
            break;
            
          case 'o':
            String dirOrJar = Strings.getString( "o", args, ++a );
            if ( mapDir == null )
              {
              mapDir = dirOrJar;
              }
            
            break;
            
          case 'p':
            pkg = Strings.getString( "p", args, ++a );
            
            break;
            
          case 'v':
            verbose = true;
            
            break;
            
          case 'x':
            // The command file is executed immediately, in argument order, before generation
            // starts.
            Commands.execute( Strings.getString( "x", args, ++a ) );

            break;
         
          case 'y':
            interfacePrefix = Strings.getString( "y", args, ++a );
            
            break;

          default:
            throw new IllegalArgumentException( "illegal argument "+args[a].charAt( 1 ) );
          }
        }
      }
    
    // With no -a or -o, an empty map location is used, for which writeMapFile adds no separator.
    if ( mapDir == null )
      {
      mapDir = "";
      }
    }

  private static void wsdl2java() throws WSDLException, RegistryException, ParseException, ClassNotFoundException, IOException
    {
    // The command line always uses an empty interface suffix and no file listener.
    wsdl2java( interfacePrefix, "", url, dir, mapDir, mapPath, namespacePrefix, pkg, checkedExceptions, verbose, null );
    }

  public static void wsdl2java( String interfacePrefix, 
                                String interfaceSuffix, 
                                String url, 
                                String outputDir, 
                                String mapDir,
                                String mapPath, 
                                String namespacePrefix, 
                                String pkg, 
                                boolean checkedExceptions, 
                                boolean verbose,
                                IFileListener listener ) throws IOException, ClassNotFoundException, ParseException, RegistryException, WSDLException
    {
    //clear out any lingering mapping that could affect the output
    Mappings.clear();
    
    //set interface prefix and suffix
    String prefix = interfacePrefix;
    // A null prefix or suffix becomes empty, and startsWith/endsWith on an empty string are always
    // true, so nothing is added to the name.
    if ( prefix == null )
      {
      //when null, default to nothing
      prefix = "";
      }
    String suffix = interfaceSuffix;
    if ( suffix == null )
      {
      suffix = "";      
      }

    //read in any maps
    if ( mapPath != null )
      {
      // Maps, default package and namespace prefix are all set up before any Java name is derived
      // at the service and class name lookups below, because those lookups read this global state.
      Mappings.readMappings( mapPath );
      }

    //set default package
    if ( pkg != null )
      {
      Mappings.setDefaultPackage( pkg );
      }

    //set namespace prefix
    if ( namespacePrefix != null )
      {
      Mappings.setNamespacePrefix( namespacePrefix );
      }
    
    //if no URL then fail
    if ( url == null )
      {
      // This check comes after Mappings has already been cleared and configured.
      throw new IllegalArgumentException( "missing URL" );
      }
    
    //load WSDL file
    WSDL wsdl = WSDLLoader.getWSDL( url );
    if ( verbose )
      {
      // In verbose mode the loaded WSDL document is echoed to standard output.
      System.out.println( wsdl.getDocument() );
      }
    
    //get bindings
    Binding[] bindings = wsdl.getBindings( soapBindingClass == null ? (soapBindingClass = classForName( "electric.soap.wsdl.SOAPBinding" )) : soapBindingClass );
    if ( bindings.length == 0 )
      {
      // Generation needs at least one SOAP binding, and getServiceName below relies on this when
      // the WSDL has no services.
      throw new IOException( "no SOAP bindings found in the WSDL file" );
      }
    
    // Computed once and shared by every helper and by the map file name.
    String serviceName = Strings.getLocalJavaName( getServiceName( wsdl ) );
    
    //write class and helper, a helper is only written if there is exactly one binding and at least one service
    boolean writeHelper = bindings.length == 1 && wsdl.getServices().hasMoreElements();
    for( int b=0; b<bindings.length; b++ )
      {
      // The cast relies on getBindings having been asked only for SOAPBinding instances.
      SOAPBinding binding = (SOAPBinding)bindings[ b ];
      String interfaceName = Strings.getLocalJavaName( binding.getPortType().getName() );
      // The port type name is mapped through Mappings with the target namespace; its package and
      // simple name are then split apart.
      String className = Mappings.getJavaName( wsdl.getTargetNamespace(), interfaceName );
      String packageName = Strings.getJavaPackage( className );
      String shortName = Strings.getLocalJavaName( className );
      
      // The prefix is added only when missing: with prefix "I", port type "Stock" becomes
      // "IStock", while "IStock" stays as it is.
      if ( !shortName.startsWith( prefix ) )
        {
        shortName = prefix+shortName;
        }
      if ( !shortName.endsWith( suffix ) )
        {
        shortName = shortName+suffix;
        }

      writeInterface( outputDir, binding, packageName, shortName, checkedExceptions, listener );
      
      // Because the helper is written only when there is a single binding, at most one helper file
      // is produced per run.
      if ( writeHelper )
        {
        writeHelper( outputDir, packageName, serviceName, shortName, url, listener );
        }
      }
 
    //holders    
    writeHolders( outputDir, bindings );
    
    //data structures and schema
    writeDataAndMapFile( outputDir, mapDir, serviceName, wsdl, listener );
    }

  /**
   write the java interface for the binding
   */
  private static void writeInterface( String outputDir, SOAPBinding binding, String packageName, String interfaceName, boolean checkedExceptions, IFileListener listener ) throws IOException
    {
    // The source is first rendered into memory, then saved as <interfaceName>.java in outputDir,
    // and the listener, if any, is told about the file.
    StringWriter    writer = new StringWriter();

    writeInterface( binding, packageName, interfaceName, new PrintWriter( writer ), checkedExceptions );

    FileUtil.saveFile( outputDir, interfaceName, writer.toString(), ".java" );
    if ( listener != null )
      {
      listener.written( interfaceName+".java", outputDir );
      }
    }

  /**
   * Writes a header line with the current date, then the package line and imports. Each SOAP
   * operation then becomes one method declaration, with " throws RemoteException" appended when
   * checkedExceptions is set.
   */
  public static void writeInterface( SOAPBinding binding, String packageName, String interfaceName, PrintWriter writer, boolean checkedExceptions ) throws SchemaException
    {
    writer.println( "// generated by GLUE/wsdl2java on "+new Date() );
    if ( packageName != null )
      {
      writer.println( "package "+packageName+";\n" );
      }
  
    if ( checkedExceptions )
      {
      writer.println( "import java.rmi.RemoteException;\n" );
      }

    //Selectively write out import statement for async
    SOAPOperation[] opers = binding.getSOAPOperations();
    // The Async import is written at most once: the loop stops at the first asynchronous
    // operation.
    for ( int i=0; i<opers.length; i++ )
      {
      if ( opers[i].isAsync() )
        {
        writer.println( "import electric.util.async.Async;\n" );
        break;
        }
      }

  
    writer.println( "public interface "+interfaceName );
    writer.println( "  {" );
  
    for( int s=0; s<opers.length; s++ )
      {
      writer.print( "  "+getSignature( opers[ s ], packageName ) );
      //if including exceptions
      if ( checkedExceptions )
        {
        //write "throws RemoteException"
        writer.print( " throws RemoteException" );
        }
      //end of method
      writer.println( ";" );
      }
    
    writer.println( "  }" );
    }

  /**
   * Builds a declaration such as "float getQuote( String symbol )". An asynchronous operation
   * gains a trailing "Async result" parameter, which gives "( Async result )" when it has no other
   * parameters; an operation with no return value is declared void.
   */
  private static String getSignature( SOAPOperation oper, String packageName ) throws SchemaException
    {
    Parameter[]     parameters = oper.parameters;
    StringBuffer    buffer = new StringBuffer();

    //append return value or void
    if ( oper.returnValue != null )
      {
      buffer.append( getJavaName( oper.returnValue, packageName ) ).append( ' ' );
      }
    else
      {
      buffer.append( "void " );
      }

    //append name
    buffer.append( oper.operation.getName() );
    
    //append parameter types
    if ( parameters.length != 0 )
      {
      buffer.append( "( " );

      for( int p=0; p<parameters.length; p++ )
        {
        buffer.append( getJavaName( parameters[ p ], packageName ) ).append( ' ' );
        //append name
        buffer.append( parameters[ p ].getName() );

        //append ,
        if ( p < parameters.length-1 )
          {
          buffer.append( ", " );
          }
        }

      if ( oper.isAsync() )
        {
        buffer.append( ", Async result" );
        }

      buffer.append( " )" );
      }
    else
      {
      if ( oper.isAsync() )
        {
        buffer.append( "( Async result )" );
        }
      else
        {
        buffer.append( "()" );
        }
      }
    
    return buffer.toString();
    }

  /**
   returns a visibly representable java name, the simple name for
   java.lang classes and for classes in the same package as the binding
   */
  private static String getJavaName( Parameter param, String packageName ) throws SchemaException
    {
    // Example: "java.lang.String" becomes "String", and "a.b.Foo" becomes "Foo" when packageName
    // is "a.b"; any other name stays fully qualified.
    String javaName = param.getJavaName();

    //if same package or java.lang
    String javaPackage = Strings.getJavaPackage( javaName );
    if ( ArrayUtil.equals( javaPackage, packageName ) || javaName.startsWith( "java.lang" ) )
      {
      javaName = Strings.getLocalJavaName( javaName );
      }
    
    return javaName;
    }

  /**
   * Writes holders for each distinct type collected by getHolders, in the order first met.
   */
  private static void writeHolders( String outputDir, Binding[] bindings ) throws SchemaException, IOException
    {
    for( Enumeration holders = getHolders( bindings ).elements(); holders.hasMoreElements(); )
      {
      Type type = (Type)holders.nextElement();
      
      String javaName = type.getJavaName();
      
      writeHolder( outputDir, javaName );
      }
    }

  /**
   return all types that require holder classes
   */
  private static Vector getHolders( Binding[] bindings ) throws SchemaException
    {
    // Walks every operation of every binding and keeps the type of each Out parameter once, using
    // Vector.contains to drop duplicates.
    Vector      holders = new Vector();

    for( int b=0; b<bindings.length; b++ )
      {
      SOAPOperation[] operations = ((SOAPBinding)bindings[ b ]).getSOAPOperations();

      for( int o=0; o<operations.length; o++ )
        {
        SOAPOperation     operation = operations[ o ];
        for( int p=0; p<operation.parameters.length; p++ )
          {
          Parameter     param = operation.parameters[ p ];
          if ( (param instanceof Out) && !holders.contains( param.getType() ) )
            {
            holders.addElement( param.getType() );
            }
          }
        }
      }

    return holders;
    }


  /**
   write out the Out and InOut holder classes for the java name
   */
  private static void writeHolder( String outputDir, String javaName ) throws IOException
    {
    //write Out holder
    String className = Holders.getOutHolderClassName( javaName );
    // A holder class that can already be loaded from the classpath is only logged, not
    // regenerated; this check is made separately for the Out and the InOut holder.
    try
      {
      //need to load this class from the classpath
      ClassLoaders.loadClass( className );

      //found it, don't need to write it out
      Log.log( className+" already exists" );
      }
    catch( ClassNotFoundException e )
      {
      //doesn't exist, write it out
      FileUtil.saveFile( outputDir, Strings.getLocalJavaName( className ), Holders.getOutHolderJava( javaName ), ".java" );
      }
    
    //write InOut holder
    className = Holders.getInOutHolderClassName( javaName );
    try
      {
      //need to load this class from the classpath
      ClassLoaders.loadClass( className );

      //found it, don't need to write it out
      Log.log( className+" already exists" );
      }
    catch( ClassNotFoundException e )
      {
      //doesn't exist, write it out
      FileUtil.saveFile( outputDir, Strings.getLocalJavaName( className ), Holders.getInOutHolderJava( javaName ), ".java" );
      }
    }
    
  /**
   write out the helper class with the bind() methods for the interface
   */
  private static void writeHelper( String outputDir, String packageName, String serviceName, String interfaceName, String url, IFileListener listener ) throws IOException
    {
    // Saved as <serviceName>Helper.java, so its file name follows the service name rather than the
    // interface name.
    StringWriter writer = new StringWriter();

    writeHelper( packageName, serviceName, interfaceName, url, new PrintWriter( writer ) );
    
    FileUtil.saveFile( outputDir, serviceName+"Helper", writer.toString(), ".java" );
    if ( listener != null )
      {
      listener.written( serviceName+"Helper.java", outputDir );
      }
    }

  /**
   * Emits a class with two static bind methods. The no-argument bind delegates to bind( url ) with
   * the tool's WSDL location built in, and bind( url ) casts the result of Registry.bind to the
   * interface.
   */
  public static void writeHelper( String packageName, String serviceName, String interfaceName, String url, PrintWriter writer )
    {
    writer.println( "// generated by GLUE/wsdl2java on "+new Date() );
    if ( packageName != null )
      {
      writer.println( "package "+packageName+";\n" );
      }

    writer.println( "import electric.registry.Registry;" );
    writer.println( "import electric.registry.RegistryException;" );
    writer.println();

    writer.println( "public class "+serviceName+"Helper" );
    writer.println( "  {" );

    writer.println( "  public static "+interfaceName+" bind() throws RegistryException" );
    writer.println( "    {" );
    // The WSDL location given to the tool is built into the generated helper as the default bind()
    // target, its backslashes and double quotes escaped for the Java string literal.
    writer.println( "    return bind( \""+url.replace( "\\", "\\\\" ).replace( "\"", "\\\"" )+"\" );" );
    writer.println( "    }" );
    writer.println();

    writer.println( "  public static "+interfaceName+" bind( String url ) throws RegistryException" );
    writer.println( "    {" );
    writer.println( "    return ("+interfaceName+") Registry.bind( url, "+interfaceName+".class );" );
    writer.println( "    }" );

    writer.println( "  }" );
    }
  
  private static void writeDataAndMapFile( String outputDir, String mapDir, String serviceName, WSDL wsdl, IFileListener listener ) throws SchemaException, IOException
    {
    // Only types used by SOAP bindings are considered; with none, neither data classes nor a map
    // file are written.
    Enumeration types = wsdl.getTypesForBindings( soapBindingClass == null ? (soapBindingClass = classForName( "electric.soap.wsdl.SOAPBinding" )) : soapBindingClass );
    if ( !types.hasMoreElements() )
      {
      return;
      }

    // The map document gets an XML declaration, a dated comment and a map:mappings root in the
    // namespace from SchemaProperties.getTmeMap(); each type's schema is then added under that
    // root.
    Document          schema = new Document();
    schema.addChild( new XMLDecl( Document.DECLARATION ) );
    schema.addComment( "generated by GLUE/wsdl2java on "+new Date() );
    Element           map = schema.newRoot();
    map.setNamespace( "map", SchemaProperties.getTmeMap() );
    map.setName( "map", "mappings" );

    while( types.hasMoreElements() )
      {
      Type      type = (Type)types.nextElement();
      
      //skip standard types, inhibited types and types without a local name
      if ( type.isStandard() || type.isInhibit() || (type.getName() == null) )
        {
        continue;
        }

      // Array types only add their schema to the map; every other kept type also gets its own Java
      // class.
      if ( type instanceof ArrayType )
        {
        //append schema to the map
        type.appendSchema( map, true );
        }
      else
        {
        //write out data structure
        writeDataStructure( outputDir, type, listener );

        //append schema to the map
        type.appendSchema( map, true );
        }
      }
    
    //finally write out map file, named after the service
    if ( map.hasChildren() )
      {
      writeMapFile( mapDir, serviceName, schema );
      }
    }
  
  /**
   writes out the java files for the argument data structure
   */
  private static void writeDataStructure( String outputDir, Type type, IFileListener listener ) throws IOException
    {
    // The dated header is printed before type.writeJava adds the class body, and the file takes
    // the simple part of the type's Java name.
    StringWriter      writer = new StringWriter();
    PrintWriter       printer = new PrintWriter( writer );
    printer.println( "// generated by GLUE/wsdl2java on "+new Date() );
    type.writeJava( printer );
    
    String    className = Strings.getLocalJavaName( type.getJavaName() );
    FileUtil.saveFile( outputDir, className, writer.toString(), ".java" );
    if ( listener != null )
      {
      listener.written( className+".java", outputDir );
      }
    }
  
  /**
   write schema into map file    
   */
  private static void writeMapFile( String mapDir, String serviceName, Document schema ) throws IOException
    {
    // A location ending in ".jar" receives the map as entry <serviceName>.map inside that jar. Any
    // other non-empty location gets a trailing FILE_SEPARATOR, inherited from ILoaderConstants,
    // before <serviceName>.map is saved there; for example "out" becomes "out" followed by the
    // separator.
    if ( mapDir == null )
      {
      mapDir = "";
      }
    
    File      dir = new File( mapDir );
    String    schemaString = schema.toString();

    if ( mapDir.endsWith( ".jar" ) )
      {
      Jar.saveFile( mapDir, serviceName+".map", schemaString );
      }
    else
      { 
      if ( mapDir.length() > 0 && !mapDir.endsWith( FILE_SEPARATOR ) )
        {
        mapDir += FILE_SEPARATOR;
        }
      FileUtil.saveFile( mapDir, serviceName, schemaString, ".map" );
      }
    }

  /**
   * Uses the name of the first service listed. Only when there is no service does it fall back to
   * the name of the first SOAP binding, which assumes at least one binding exists. In both cases
   * the simple name is mapped through Mappings with the target namespace.
   */
  public static String getServiceName( WSDL wsdl ) throws IOException
    {
    Binding     binding = null;
    String      serviceName;
    String      namespace;

    // The loop body returns on the first element, so only the first service is ever used.
    for( Enumeration services = wsdl.getServices(); services.hasMoreElements(); )
      {
      //uses the first listing service name
      serviceName = ((Service)services.nextElement()).getName();
      
      serviceName = Strings.getLocalJavaName( serviceName );
      namespace = wsdl.getTargetNamespace();
      
      return Mappings.getJavaName( namespace, serviceName );
      }

    //no services, so use the binding name instead
    binding = wsdl.getBindings( soapBindingClass == null ? (soapBindingClass = classForName( "electric.soap.wsdl.SOAPBinding" )) : soapBindingClass )[ 0 ];

    serviceName = binding.getName();
      
    serviceName = Strings.getLocalJavaName( serviceName );
    namespace = wsdl.getTargetNamespace();
      
    return Mappings.getJavaName( namespace, serviceName );
    }
    
  /**
   * Cache shared by the three SOAPBinding lookups; it is filled on first use and reused
   * afterwards.
   */
  static Class soapBindingClass;
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the callers
   * need not declare it.
   */
  static Class classForName( String className )
    {
    try
      {
      return Class.forName( className );
      }
    catch( ClassNotFoundException e )
      {
      //should never happen
      throw new NoClassDefFoundError( e.getMessage() );
      }
    }
  }
