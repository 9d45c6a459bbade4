/*
 * Command-line tool that reads a WSDL address, a method name and string arguments, binds to the
 * service through Registry, and prints the result of calling that method. main runs processArgs
 * first, which fills the three static fields and applies -D and -i options as it meets them.
 * invoke then reads those fields, so the two calls must stay in that order. A parsing failure
 * prints the error and the usage and exits with -1; a failure during the call prints the exception
 * and exits with -1.
 */
package electric.proxy.tools;

import electric.registry.Registry;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.tool.ToolUtil;
import electric.xml.io.Mappings;

public class Invoke
{

  private static String path = null;
  private static String method = null;
  private static String parameters[] = new String[0];

  public static void main( final String[] args )
  {
    // With no arguments, usage is printed and main returns normally rather than exiting with -1.
    if( args.length == 0 )
    {
      printUsage();
      return;
    }
    try
    {
      processArgs( args );
      invoke();
    }
    catch( Throwable throwable )
    {
      System.out.println( "error: "+throwable.getMessage() );
      printUsage();
      System.exit( -1 );
    }
  }

  private static void printUsage()
  {
    System.out.println( "usage: invoke [-Dname=value]* url method arg1 arg2 ... [-i path]" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );
    System.out.println( "  url          = url of wsdl for web service");
    System.out.println( "  method       = name of the method to invoke" );
    System.out.println( "  argX         = the Xth argument, expressed as a string");
    System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "invoke http://localhost:8004/glue/exchange.wsdl getRate usa japan");
    System.out.println( "  invoke getRate( \"usa\", \"japan\" ) on web service with specified WSDL address");
  }

  private static void processArgs( final String[] args )
    throws Throwable
  {
    // Arguments not starting with '-' are positional: the first becomes path, the second becomes
    // method, and the rest are appended to parameters in order. For example, url getRate usa japan
    // gives parameters {"usa","japan"}.
    for( int i=0; i<args.length; i++ )
      if( !args[i].startsWith("-") )
      {
        if( path == null )
          path = args[i];
        else if( method == null )
          method = args[i];
        else
          parameters = (String[])ArrayUtil.addElement( parameters, args[i] );
      }
      else
      {
        // A lone '-' would make charAt(1) throw, so it is rejected here with a clearer message.
        if( args[i].length() == 1 )
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        
        switch( args[i].charAt(1) )
        {
          case 'D' : ToolUtil.setProperty(args[i]); break;
          // i is moved past the flag so the map path that follows it is not taken as a positional
          // argument.
          case 'i' : i++; Mappings.readMappings( Strings.getString("i",args,i)); break;
          default  : throw new IllegalArgumentException( "illegal argument "+args[i].charAt(1) );
        }
      }
  }

  private static void invoke()
  {
    try
    {
      Object result = Registry.bind(path).invoke( method, parameters );
      System.out.println( "result = "+result );
    }
    catch( Throwable throwable )
    {
      System.out.println( "exception: "+throwable.toString() );
      System.exit( -1 );
    }
  }

}
