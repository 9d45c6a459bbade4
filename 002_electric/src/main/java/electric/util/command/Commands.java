package electric.util.command;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Invocation;
import electric.util.reflect.Reflect;
import electric.xml.Document;
import electric.xml.Elements;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Runs commands. A command is a line of words: the first names either a class, whose static
 * main is called with the other words, or a static method as class.method, which is called with
 * the other words converted to its parameter types. For example
 * "electric.xml.io.Mappings.setDirectFieldAccess false". A commands file is an XML document
 * whose root holds one element per command, such as &lt;invoke&gt;, with the command as its text.
 */
public final class Commands
{
	/**
	 * Runs the commands of an XML file.
	 */
	public static void execute( String file ) throws Throwable
	{
		execute( new Document( new File( file ) ) );
	}

	/**
	 * Runs the text of each child of the root as a command, in document order.
	 */
	public static void execute( Document document ) throws Throwable
	{
		Elements commands = document.getRoot().getElements();
		while ( commands.hasMoreElements() )
		{
			String command = commands.next().getString();
			if ( command != null && command.trim().length() > 0 )
				invoke( command );
		}
	}

	/**
	 * Runs one command and returns what the method returned.
	 */
	public static Object invoke( String command ) throws Throwable
	{
		StringTokenizer tokens = new StringTokenizer( command );
		// A blank command has no first token and throws NoSuchElementException; execute skips
		// blank commands.
		String name = tokens.nextToken();
		String[] args = new String[ tokens.countTokens() ];
		for ( int i = 0; i < args.length; i++ )
			args[ i ] = tokens.nextToken();

		Class theClass;
		try
		{
			// The first word is tried as a class name first. It is split into class and method
			// only when no class has that name.
			theClass = ClassLoaders.loadClass( name );
		}
		catch ( ClassNotFoundException exception )
		{
			int dot = name.lastIndexOf( '.' );
			// A name with no dot cannot be class.method, so the original ClassNotFoundException is
			// rethrown.
			if ( dot < 0 )
				throw exception;

			return Reflect.invoke( ClassLoaders.loadClass( name.substring( 0, dot ) ), name.substring( dot + 1 ), args );
		}

		// The remaining words become main's single String[] argument.
		return Invocation.invoke( theClass, "main", new Object[]{ args }, new Class[]{ String[].class } ).getObject();
	}
}
