/*
 * Reads one or more XML schema documents and generates Java source files, plus a mapping file for
 * each schema that has entries. processArgs parses the options into static fields, requires at
 * least one url, and loads the default map files unless -i was given. main then runs schema2java
 * once per url, in argument order. Each run parses the schema, writes a .java file into dir for
 * each eligible non-array type, and saves the mapping entries as a .map only when there are any.
 * loadResource must run before the .map is saved, because it sets the static name that the map
 * file is called after.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.io.Streams;
import electric.util.tool.ToolUtil;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <PRE>
 * Converts a xml schema to a java class.
 *
 * usage: schema2java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]
 *
 * where:
 *   -Dname=value = set java system property
 *   url          = url of xml schema to process
 *   -d directory = output path for java files, '.' by default
 *   -i path      = input path for map files, '.;&lt;ELECTRIC_HOME&gt;\common\WEB-INF\maps' by default
 *   -o dir/jar   = output path for map files, '.' by default
 *   -p package   = package to place java code, none by default
 *   -v           = verbose
 *   -x cmdfile   = command file to execute
 *
 * examples:
 *
 * schema2java Book.xsd -p examples.serialization
 *   creates java files from Book.xsd, places them into examples.serialization package
 *
 * </PRE>
 */

public class Schema2Java implements ILoaderConstants
{
	/**
	 * Every non-option argument, processed in order.
	 */
	private static Vector urls = new Vector();
	/**
	 * Directory prefix for the generated .java files; -d makes it end in a slash, backslash or
	 * File.separator.
	 */
	private static String dir = "";
	private static boolean readMapFiles = false;
	/**
	 * A path ending in .jar stores each .map as a jar entry; anything else is a directory prefix,
	 * empty by default.
	 */
	private static String outputPath = "";
	/**
	 * Base name of the current schema's .map file; loadResource sets it for each url, and
	 * schema2java reads it when saving the mappings.
	 */
	private static String name = null;
	/**
	 * When -v sets it, loadSchema prints each parsed schema document.
	 */
	private static boolean verbose = false;


	//----------------------------------------------------------------------------
	// main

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
			// Urls are handled in argument order; a failure on one url stops the rest through the
			// catch below.
			for ( Enumeration e = urls.elements(); e.hasMoreElements(); )
				schema2java( (String) e.nextElement() );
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
		System.out.println( "usage: schema2java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  -Dname=value = set java system property" );
		System.out.println( "  url          = url of xml schema to process" );
		System.out.println( "  -d directory = output path for java files, '.' by default" );
		System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
		System.out.println( "  -o dir/jar   = output path for map files, '.' by default" );
		System.out.println( "  -p package   = package to place java code, none by default" );
		System.out.println( "  -v           = verbose" );
		System.out.println( "  -x cmdfile   = command file to execute" );
		System.out.println();
		System.out.println( "examples:" );
		System.out.println();
		System.out.println( "schema2java Book.xsd -p examples.serialization" );
		System.out.println( "  creates java files from Book.xsd, places them into examples.serialization package" );
	}

	private static void processArgs( String args[] ) throws Throwable
	{
		// Both Mappings and the url list are reset, so each call starts from nothing.
		Mappings.clear();
		urls = new Vector();

		for ( int i=0; i<args.length; i++ )
		{
			if ( !args[ i ].startsWith( "-" ) )
				urls.addElement( args[ i ] );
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
						// As with the other options, ++i consumes the value so it is not taken as
						// a url; -d gen becomes gen plus File.separator.
						dir = Strings.getString( "d", args, ++i );
						if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
							dir += File.separator;
						break;
			
					case 'i':
						Mappings.readMappings( Strings.getString( "i", args, ++i ) );
						readMapFiles = true;
						break;
			
					case 'o':
						outputPath = Strings.getString( "o", args, ++i );
						break;
					
					case 'p':
						// The default package is set in Mappings before any schema is processed,
						// so it is in place for every url in this run.
						Mappings.setDefaultPackage( Strings.getString( "p", args, ++i ) );
						break;
					
					case 'v':
						verbose = true;
						break;
			
					case 'x':
						Commands.execute( Strings.getString( "x", args, ++i ) );
						break;

					default:
						throw new IllegalArgumentException( "illegal argument "+args[ i ].charAt( 1 ) );
				}
			}
		}

		if ( urls.isEmpty() )
			throw new IllegalArgumentException( "missing URL" );

		// Default map files are loaded only after all options are parsed, and only if no -i option
		// read any.
		if ( !readMapFiles )
			Mappings.readMappings();
	}

	private static void schema2java( String url )
		throws ParseException, IOException
	{
		// loadSchema also sets the static name used for this schema's .map file.
		Schema schema = loadSchema( url );
		Document mappings = new Document();
		mappings.addChild( new XMLDecl( Document.DECLARATION ) );
		mappings.addComment( "generated by EXML+/schema2java on "+new java.util.Date() );

		Element element = mappings.newRoot();
		element.setNamespace( "map", SchemaProperties.getTmeMap() );
		element.setName( "map", "mappings" );

		// Only named types that are neither standard nor inhibited are output; array types get a
		// mapping entry but no Java file.
		for ( Enumeration e=schema.getNamespaces().getItems( Type.class ); e.hasMoreElements(); )
		{
			Type type =( Type )e.nextElement();
			if ( type.isStandard() || type.isInhibit() || type.getName() == null )
				continue;

			if ( type instanceof ArrayType )
				type.appendSchema( element, true );
			else
			{
				writeDataStructure( type );
				type.appendSchema( element, true );
			}
		}

		// A schema whose types are all skipped produces no .map file at all.
		if ( element.hasChildren() )
		{
			String xml = mappings.toString();
			if ( outputPath.endsWith( ".jar" ) )
				Jar.saveFile( outputPath, name+".map", xml );
			else
			{
				// outputPath is static and reused for every url, so the endsWith check keeps the
				// separator from being appended again on later urls.
				if ( outputPath.length() > 0 && !outputPath.endsWith( FILE_SEPARATOR ) )
					outputPath += FILE_SEPARATOR;
				FileUtil.saveFile( outputPath, name, mappings.toString(), ".map" );
			}
		}
	}



	//----------------------------------------------------------------------------
	// writeDataStructure

	private static void writeDataStructure( Type type )
		throws IOException
	{
		// The Java text is built in memory, headed by a generated-on comment line, and written to
		// disk only after writeJava has finished.
		StringWriter writer = new StringWriter();
		PrintWriter w = new PrintWriter( writer );
		w.println( "// generated by EXML+/schema2java on "+new java.util.Date() );
		type.writeJava( w );

		// This local name shadows the static field, so the .java file is named from the type's
		// Java name rather than from the schema url.
		String name = Strings.getLocalJavaName( type.getJavaName() );
		FileUtil.saveFile( dir, name, writer.toString(), ".java" );
	}



	//----------------------------------------------------------------------------
	// io

	public static Schema loadSchema( String url )
		throws IOException, ParseException
	{
		// Reading the bytes also sets name as a side effect.
		byte bytes[] = loadResource( url );
		Document schemaDoc = new Document( bytes );
		if ( verbose )
			System.out.println( schemaDoc );

		// The root element's namespace selects the Namespaces version, so each document is read
		// against the schema namespace it declares.
		String namespaceVersion = schemaDoc.getRoot().getNamespace();
		Namespaces namespaces = new Namespaces( namespaceVersion );
		return new Schema( namespaces, schemaDoc.getRoot() );
	}

	public static byte[] loadResource( String url )
		throws IOException
	{
		// name is computed from the url before any protocol is added: the text that Strings.tail
		// returns after '/', cut at '.' by Strings.head.
		name = Strings.head( Strings.tail( url, '/' ), '.' );
		// A url without a protocol is treated as a file path; for example Book.xsd becomes
		// file:/Book.xsd.
		if ( !XURL.hasProtocol( url ) )
			url = "file:/"+url;
		InputStream in = ClassLoaders.getInputStream( url );
		return Streams.readFully( in );
	}
}
