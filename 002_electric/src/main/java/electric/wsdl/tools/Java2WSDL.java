/*
 * Builds a WSDL document from Java classes and interfaces named on the command line and writes it
 * to a .wsdl file. main hands the arguments to processArgs, which fills the static fields (class
 * names, endpoint, description, target namespace, output directory, protocols and a shared
 * Context) and may change the global mappings. java2wsdl then reads those fields, so it must run
 * after processArgs. It loads each class, separates the interfaces from the one concrete class,
 * asks WSDLLoader for a WSDL and saves its document under the class's short name.
 */
package electric.wsdl.tools;

import electric.glue.config.GLUEConfig;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.util.tool.ToolUtil;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.Mappings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Generate a WSDL file from java classes and interfaces. The WSDL will be written out to a file
 * named <code><i>classname</i></code>.wsdl. An endpoint may be specified
 * with the <code>-e</code> flag.
 * <pre>
 * usage: java2wsdl [-Dname=value]* classname+ [-e endpoint] [-d dir] ...
 *   -Dname=value = set java system property
 * 	 classname    = name of java class or interface
 *   -d dir       = output directory
 *   -e endpoint  = service endpoint
 * </pre>
 * examples:
 * <code>java2wsdl examples.publish.Exchange</code> -> create wsdl for java class examples.publish.Exchange
 * <code>java2wsdl examples.publish.Exchange -e http://localhost:8004/glue/exchange</code> -> same, but use specified endpoint
 *
 */

public class Java2WSDL implements IWSDLConstants
{
	/**
	 * Used only when neither -s nor -g added a protocol, so the default output has just a SOAP
	 * binding.
	 */
	private final static String DEFAULT_PROTOCOLS[] = { "soap" };

	private static String classNames[] = new String[ 0 ];
	private static String endpoint = null;
	private static String description = null;
	private static String targetNamespace = null;
	/**
	 * Holds the style and namespace properties set by -l and -n, and is passed both to target
	 * namespace derivation and to WSDL construction.
	 */
	private static Context context = new Context();
	/**
	 * Empty means the file is written relative to the working directory, because the name is
	 * appended to this prefix; a -d value always ends with a separator.
	 */
	private static String dir = "";
	private static String protocols[] = new String[ 0 ];

	static
	{
		// Runs once when the class is first loaded, before main executes.
		Product.startup();
	}

	/**
	 * command line tool
	 */
	public static void main( String args[] )
	{
		if ( args.length == 0 )
		{
			printUsage();
			return;
		}

		try
		{
			processArgs( args );
			java2wsdl();
		}
		catch ( Throwable t )
		{
			// Any failure, including a bad argument, prints the trace and the usage text, then
			// exits with status -1.
			t.printStackTrace();
			printUsage();
			System.exit( -1 );
		}
	}

	private static void printUsage()
	{
		System.out.println( "usage: java2wsdl [-Dname=value]* classname+ [-a appname] [-d dir] [-e url] [-g] [-i path] [-j prefix] [-l] [-n namespace] [-r descr] [-s] [-t] [-x cmdfile]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  -Dname=value = set java system property" );
		System.out.println( "  classname    = name of java class or interface" );
		System.out.println( "  -a appname   = read/write map files from appname\\WEB-INF\\maps" );
		System.out.println( "  -d dir       = output directory" );
		System.out.println( "  -e url       = endpoint of service" );
		System.out.println( "  -g           = include GET/POST binding" );
		System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
		System.out.println( "  -j prefix    = namespace prefix" );
		System.out.println( "  -l           = use document/literal style instead of rpc/encoded" );
		System.out.println( "  -n namespace = namespace for service" );
		System.out.println( "  -r descr     = description of service" );
		System.out.println( "  -s           = include SOAP binding" );
		System.out.println( "  -t           = targetNamespace" );
		System.out.println( "  -x cmdfile   = command file to execute" );
		System.out.println();
		System.out.println( "examples:");
		System.out.println();
		System.out.println( "java2wsdl examples.publish.Exchange -e http://localhost:8004/glue/exchange" );
		System.out.println( "  create wsdl for java class examples.publish.Exchange, use specified endpoint" );
	}

	private static void processArgs( String args[] )
		throws Throwable
	{
		for (int i=0; i< args.length; i++ )
		{
			// Any argument without a leading dash is taken as a class name, so class names may
			// come before, between or after the flags.
			if ( args[i].startsWith( "-" ) == false )
			{
				classNames = (String[])ArrayUtil.addElement( classNames, args[i] );
				continue;
			}

			// Rejected here because charAt( 1 ) below would otherwise throw on a lone dash.
			if ( args[i].length() == 1 )
				throw new IllegalArgumentException( "a plain - is not a valid argument" );

			// Only the second character selects the option, so for example "-dir" behaves exactly
			// like "-d".
			switch ( args[i].charAt( 1 ) )
			{
				case 'D':
					ToolUtil.setProperty( args[ i ] );
					break;
				case 'a': // app name
				{
					// The -a option replaces the mappings loaded so far instead of adding to them.
					Mappings.clear();  // clear default mappings

					// Options that take a value advance i so the value is consumed here and is not
					// read as a class name on the next pass.
					i++;
					String app = Strings.getString( "a", args, i );

					// The app name is tried first as a path from the working directory, then as a
					// subdirectory of the GLUE application home; if neither exists the run aborts.
					File dir = new File( app );
					if ( ! dir.exists() )
					{
						dir = new File( GLUEConfig.getApplicationHome(), app );
					}

					if ( !dir.exists() )
					{
						throw new IllegalArgumentException( "cannot find application directory at " + dir.getAbsolutePath() );
					}

					// read map files for given application
					String mappingsPath = new File( dir, "WEB-INF" + File.separator + "maps" ).getAbsolutePath();
					Mappings.readMappings( mappingsPath );
					break;
				}

				case 'd': // directory
					i++;
					dir = Strings.getString( "d", args, i );
					// For example "out" becomes "out" plus the platform separator, while "out/" or
					// "out\" is kept unchanged.
					if ( ! dir.endsWith( "/" ) && ! dir.endsWith( "\\" ) )
						dir = dir + File.separator;
					break;
				case 'e': // endpoint
					i++;
					endpoint = Strings.getString( "e", args, i );
					break;
				case 'g': // GET/POST binding
					protocols = (String[])ArrayUtil.addElement( protocols, "getpost" );
					break;
				case 'i': // input path to mapping files
					i++;
					String mapPath = Strings.getString( "i", args, i );

					// read maps from the given path and the standard map
					Mappings.readMappings( mapPath + ";" + Paths.getElectricWebInfPath() + "maps" + File.separator + "standard.map" );
					break;
				case 'j': // namespace prefix
					i++;
					Mappings.setNamespacePrefix( Strings.getString( "j", args, i ) );
					break;
				case 'l': // style
					context.setProperty( "style", "document" );
					break;
				case 'n': // namespace
					i++;
					context.setProperty( "namespace", Strings.getString( "n", args, i ) );
					break;
				case 'r': // description
					i++;
					description = Strings.getString( "r", args, i );
					break;
				case 's': // soap
					protocols = (String[])ArrayUtil.addElement( protocols, "soap" );
					break;
				case 't': // targetNamespace
					i++;
					targetNamespace = Strings.getString( "t", args, i );
					break;
				case 'x': // command file
					i++;
					String command = Strings.getString( "x", args, i );
					Commands.execute( command );
					break;
				default:
					// An unknown option letter aborts the whole run through main's handler.
					throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
			}
		}

		// Flags alone are not enough; at least one class or interface name is required.
		if ( classNames.length == 0 )
			throw new IllegalArgumentException( "missing class names" );
	}

	private static void java2wsdl()
		throws IOException, WSDLException, ClassNotFoundException
	{
		// Without -e no endpoint is known, so urls is an empty array rather than null.
		XURL url = (endpoint==null) ? null : new XURL( endpoint );
		XURL urls[] = url != null ? new XURL[]{ url } : new XURL[ 0 ];

		Class implementClass = null;
		Class classes[] = new Class[ classNames.length ];
		Class interfaces[] = new Class[ 0 ];

		for ( int i=0; i<classNames.length; i++ )
		{
			classes[ i ] = ClassLoaders.loadClass( classNames[ i ] );
			if ( classes[ i ].isInterface() )
				interfaces = (Class[])ArrayUtil.addElement( interfaces, classes[ i ] );
			else
			{
				// Any number of interfaces may be given, but at most one concrete class.
				if ( implementClass != null )
					throw new IllegalArgumentException( "you cannot specify more than one java class" );
				implementClass = classes[ i ];
			}
		}

		// no targetNamespace given, so derive one from the java class name
		if ( targetNamespace == null )
		{
			if ( implementClass != null )
				targetNamespace = WSDL.getTargetNamespace( implementClass.getName(), context );
			// without a java class, use the first interface
			else
				targetNamespace = WSDL.getTargetNamespace( interfaces[ 0 ].getName(), context );
		}

		// WSDL.setProtocols is a static call, so the chosen protocols apply to every WSDL built
		// afterwards in this process.
		WSDL.setProtocols( protocols.length > 0 ? protocols : DEFAULT_PROTOCOLS );

		WSDL wsdl = null;
		// With no interfaces, implementClass cannot be null here, because classNames is non-empty
		// and every non-interface becomes implementClass. Its public methods are filtered by
		// Reflect.getMethodsNotImplementedBy against java.lang.Object, which is loaded on first
		// use and kept in objectClass.
		if ( interfaces.length == 0 )
		{
			Method methods[] = Reflect.getMethodsNotImplementedBy( implementClass.getMethods(), new Class[]{ objectClass == null ? (objectClass = Java2WSDL.classForName( "java.lang.Object" )) : objectClass } );
			wsdl = WSDLLoader.getWSDL( implementClass.getName(), targetNamespace, urls, description, context, methods );
		}
		else
			wsdl = WSDLLoader.getWSDL( implementClass != null ? implementClass.getName() : interfaces[ 0 ].getName(), targetNamespace, urls, description, context, implementClass, interfaces );

		// The file is written into dir with the .wsdl extension added by FileUtil.saveFile,
		// holding the document's text form.
		String name = Strings.tail(wsdl.getName(), '.'); //drop the package name
		FileUtil.saveFile( dir, name, wsdl.getDocument().toString(), ".wsdl" );
	}

    /**
     * Lazily filled cache of java.lang.Object, set the first time java2wsdl needs it.
     */
    static Class objectClass;

    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // The checked exception becomes an Error, so callers such as java2wsdl need no extra
            // throws clause for this lookup.
            throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
