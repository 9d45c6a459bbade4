/*
 * Turns one or more Java classes into XML schema files and a single mapping file. main parses the
 * arguments into static fields: the class names, the schema directory, the mapping output path,
 * and whether map files were read. java2schema then loads the default mappings if -i was not given
 * and calls writeSchemasAndMap. That step builds one table of types for all the named classes,
 * writes a .xsd into dir for each eligible type, and writes the nameable non-standard types into
 * one .map document named after the first class given. processArgs sets this static state, and
 * later steps only read it, except outputPath, which writeMappings may extend with a separator.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.tool.ToolUtil;
import electric.xml.Child;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <pre>
 * Converts a java class into an XML schema.
 *
 * usage: java2schema [-Dname=value]* classname+ [-d directory] [-i path] [-o dir/jar] [-x cmdfile]
 *
 * where:
 *   -Dname=value = set java system property
 *   classname    = name of java class
 *   -d directory = output path for schema files, '.' by default
 *   -i path      = input path for map files, '.;&lt;ELECTRIC_HOME&gt;\common\WEB-INF\maps' by default
 *   -o dir/jar   = output path for map files, '.' by default
 *   -x cmdfile   = command file to execute
 *
 * examples:
 *
 * java2schema examples.publish.Exchange
 *   creates schema and map files for examples.publish.Exchange
 *
 * </pre>
 */

public class Java2Schema implements ILoaderConstants
{
	/**
	 * Every non-option argument, in the order given; the first one also names the .map file.
	 */
	private static Vector classNames = new Vector();
	/**
	 * Directory prefix passed to FileUtil.saveFile for .xsd files; when -d sets it, it always ends
	 * in a slash, backslash or File.separator.
	 */
	private static String dir = "";
	/**
	 * Where the .map goes: a path ending in .jar means a jar entry, anything else a directory
	 * prefix, empty by default.
	 */
	private static String outputPath = "";
	/**
	 * Set by -i so that java2schema does not also load the default mappings.
	 */
	private static boolean readMapFiles = false;

	

	//----------------------------------------------------------------------------
	// main

	public static void main( String args[] )
	{
		// With no arguments the usage is printed and the method returns normally; only a later
		// failure exits with -1.
		if ( args.length == 0 )
		{
			printUsage();
			return;
		}
		// Any failure, including a bad argument, prints the stack trace and the usage and ends the
		// JVM with status -1.
		try
		{
			processArgs( args );
			java2schema();
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
			printUsage();
			System.exit( -1 );
		}
	}

	private static void printUsage()
	{
		System.out.println( "usage: java2schema [-Dname=value]* classname+ [-d directory] [-i path] [-o dir/jar] [-x cmdfile]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  -Dname=value = set java system property" );
		System.out.println( "  classname    = name of java class" );
		System.out.println( "  -d directory = output path for schema files, '.' by default" );
		System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
		System.out.println( "  -o dir/jar   = output path for map files, '.' by default" );
		System.out.println( "  -x cmdfile   = command file to execute" );
		System.out.println();
		System.out.println( "examples:" );
		System.out.println();
		System.out.println( "java2schema examples.publish.Exchange" );
		System.out.println( "  creates schema and map files for examples.publish.Exchange" );
	}

	private static void processArgs( String args[] ) throws Throwable
	{
		// Mappings are cleared first, so any -i options later in the list read into an empty set.
		Mappings.clear();

		for ( int i=0; i<args.length; i++ )
		{
			// Anything not starting with '-' is a class name, so class names and options can be
			// mixed in any order.
			if ( !args[ i ].startsWith( "-" ) )
				classNames.addElement( args[ i ] );
			else
			{
				if ( args[ i ].length() == 1 )
					throw new IllegalArgumentException( "a plain - is not a valid argument" );
				switch ( args[ i ].charAt( 1 ) )
				{
					case 'D':
						ToolUtil.setProperty( args[ i ] );
						break;
			
					case 'd':
						// The option value is the next argument, and ++i steps past it so it is
						// not also taken as a class name; for example -d out becomes out plus
						// File.separator, while -d out/ is kept as it is.
						dir = Strings.getString( "d", args, ++i );
						if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
							dir += File.separator;
						break;
			
					case 'i':
						// Mappings are read at once, in the order the options appear, before any
						// class is loaded.
						Mappings.readMappings( Strings.getString( "i", args, ++i ) );
						readMapFiles = true;
						break;
			
					case 'o':
						outputPath = Strings.getString( "o", args, ++i );
						break;
			
					case 'x':
						// The command file runs while the arguments are still being parsed, before
						// any schema is built.
						Commands.execute( Strings.getString( "x", args, ++i ) );
						break;

					default:
						// An unknown option stops parsing; main then prints the usage and exits.
						throw new IllegalArgumentException( "illegal argument "+args[ i ].charAt( 1 ) );
				}
			}
		}
	}

	private static void java2schema()
		throws IOException, ClassNotFoundException, ParseException
	{
		// Default map files are read only when no -i option was given.
		if ( !readMapFiles )
			Mappings.readMappings();

		if ( classNames.isEmpty() )
			throw new IllegalArgumentException( "missing class names" );

		writeSchemasAndMap();
	}



	//----------------------------------------------------------------------------
	// writeSchemas

	private static void writeSchemasAndMap()
		throws IOException, ClassNotFoundException
	{
		// One type table feeds both outputs, so the .xsd files and the .map describe the same set
		// of types.
		Hashtable typeMap = getClosure();
		writeSchemas( typeMap );
		writeMappings( typeMap );
	}

	/**
	 * Each class is loaded by name and resolved to a Type in one shared Namespaces built for the
	 * default schema version. addAllDependencies then fills typeMap from that type, so one table
	 * gathers the types reached from every class. A ClassNotFoundException for any name aborts the
	 * run before anything is written.
	 */
	private static Hashtable getClosure()
		throws ClassNotFoundException, SchemaException
	{
		Namespaces ns = new Namespaces( SchemaProperties.getDefaultSchema() );
		Hashtable typeMap = new Hashtable();

		for ( Enumeration e=classNames.elements(); e.hasMoreElements(); )
		{
			String className = ( String )e.nextElement();
			Class javaClass = ClassLoaders.loadClass( className );

			Type type = ns.getTypeForJavaClass( javaClass );
			type.addAllDependencies( typeMap );
		}

		return typeMap;
	}

	private static void writeSchemas( Hashtable typeMap )
		throws ClassNotFoundException, IOException
	{
		for ( Enumeration e=typeMap.elements(); e.hasMoreElements(); )
		{
			Type type =( Type )e.nextElement();
			// Array, any and standard types get no .xsd file of their own; each other type gets
			// one, named after its local Java class name.
			if ( !( type instanceof ArrayType ) && !( type instanceof AnyType ) && !type.isStandard() )
				writeSchema( type );
		}
	}

	private static void writeSchema( Type type )
		throws ClassNotFoundException, IOException
	{
		Child doc = getSchema( type );
		// The file is named after the local Java name of the type's class, so types whose classes
		// share a local name write to the same file.
		String name = Strings.getLocalJavaName( type.getJavaClassWithCheck().getName() );
		FileUtil.saveFile( dir, name, doc.toString(), ".xsd" );
	}

	/**
	 * Builds a standalone schema document whose root is renamed to schema in the default namespace
	 * given by the type's Namespaces version. The root carries the type's namespace as
	 * targetNamespace and receives the type's definition through appendSchema with the flag false;
	 * getMappings makes the same call with true.
	 */
	private static Document getSchema( Type type )
		throws SchemaException
	{
		Document doc = new Document();
		doc.addChild( new XMLDecl( Document.DECLARATION ) );
		doc.addComment( "generated by EXML+/java2schema on "+new java.util.Date() );
		
		Element element = doc.newRoot();
		element.setNamespace( "", type.getNamespaces().getVersion() );
		element.setAttribute( "targetNamespace", type.getNamespace() );
		element.setName( "schema" );
		type.appendSchema( element, false );

		return doc;
	}



	//----------------------------------------------------------------------------
	// writeMappings

	private static void writeMappings( Hashtable typeMap )
		throws ClassNotFoundException, IOException
	{
		Document mappings = getMappings( typeMap );
		writeMappings( mappings );
	}

	/**
	 * Types that are standard, inhibited or unnamed are left out; every other type, arrays
	 * included, appends its entry under the map:mappings root.
	 */
	private static Document getMappings( Hashtable typeMap )
		throws SchemaException
	{
		Document doc = new Document();
		doc.addChild( new XMLDecl( Document.DECLARATION ) );
		doc.addComment( "generated by EXML+/java2schema on "+new java.util.Date() );
		
		Element element = doc.newRoot();
		element.setNamespace( "map", SchemaProperties.getTmeMap() );
		element.setName( "map", "mappings" );

		for ( Enumeration e=typeMap.elements(); e.hasMoreElements(); )
		{
			Type type =( Type )e.nextElement();
			if ( type.isStandard() || type.isInhibit() || type.getName() == null )
				continue;

			type.appendSchema( element, true );
		}
		return doc;
	}

	private static void writeMappings( Document doc )
		throws IOException
	{
		// The file is named from the first class name only, however many classes were given.
		String name = Strings.getLocalJavaName( ( String )classNames.elementAt( 0 ) );
		String xml = doc.toString();
		// A .jar output path stores the map as the entry name+".map" in that jar; otherwise
		// outputPath is a directory prefix, and an empty one gets no separator added.
		if ( outputPath.endsWith( ".jar" ) )
			Jar.saveFile( outputPath, name+".map", xml );
		else
		{
			if ( outputPath.length() > 0 && !outputPath.endsWith( FILE_SEPARATOR ) )
				outputPath += FILE_SEPARATOR;
			FileUtil.saveFile( outputPath, name, xml, ".map" );
		}
	}
}
