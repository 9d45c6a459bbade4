package electric.util.javaparser;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The comments and argument names of a class or interface, read from its .java source when that
 * source can be found on the class path next to the class. Only a top-level type is read, and
 * only its own methods, not those of nested types.
 */
public final class JavaInterface
{
	/**
	 * A Hashtable cannot hold null, so this marks a class whose source was not found; misses are
	 * cached too.
	 */
	private static final Object NOT_FOUND = new Object();
	private static final Hashtable classToInterface = new Hashtable();

	private JavaComment comment;
	private Vector methods = new Vector();

	/**
	 * Parses the source of the top-level type with the given simple name.
	 */
	public JavaInterface( String source, String typeName )
	{
		parse( source, typeName );
	}

	/**
	 * Returns the parsed source of the class, or null if its source is not found. Results are
	 * kept, so each source is read once.
	 */
	public static JavaInterface getInterface( Class theClass )
	{
		// The lock is held while a source is read, so concurrent callers wait and each source is
		// read once.
		synchronized( classToInterface )
		{
			Object found = classToInterface.get( theClass );
			if ( found == null )
			{
				found = read( theClass );
				classToInterface.put( theClass, found == null ? NOT_FOUND : found );
			}

			return found == NOT_FOUND ? null : (JavaInterface) found;
		}
	}

	/**
	 * Returns the comment of the type, or null when it has none.
	 */
	public JavaComment getComment()
	{
		return comment;
	}

	/**
	 * Returns the declaration of this method, or null if the source has none that matches.
	 */
	public JavaMethod getMethod( Method method )
	{
		for ( int i = 0; i < methods.size(); i++ )
			if ( ((JavaMethod) methods.elementAt( i )).matches( method ) )
				return (JavaMethod) methods.elementAt( i );

		return null;
	}

	private static JavaInterface read( Class theClass )
	{
		String className = theClass.getName();
		// Names with '$', as nested classes have, are skipped: only top-level types are parsed.
		if ( theClass.isArray() || theClass.isPrimitive() || className.indexOf( '$' ) >= 0 )
			return null;

		String resource = className.replace( '.', '/' ) + ".java";
		InputStream in = null;
		// A class loaded by the bootstrap loader has a null class loader.
		if ( theClass.getClassLoader() != null )
			in = theClass.getClassLoader().getResourceAsStream( resource );
		if ( in == null )
			in = ClassLoaders.getClassLoader().getResourceAsStream( resource );
		if ( in == null )
			return null;

		try
		{
			try
			{
				// Decoded in the platform default charset. For a class in no package lastIndexOf
				// gives -1 and the whole name is kept.
				return new JavaInterface( new String( in.readAllBytes() ), className.substring( className.lastIndexOf( '.' ) + 1 ) );
			}
			finally
			{
				in.close();
			}
		}
		catch ( IOException exception )
		{
			return null;
		}
	}

	/**
	 * Walks the source at brace depth 0 and 1. The comment before the body of the named type is
	 * its comment; inside that body each declaration that ends in ';' or '{' and has a parameter
	 * list is a method, with the comment that came before it.
	 */
	private void parse( String source, String typeName )
	{
		StringBuffer declaration = new StringBuffer();
		String javadoc = null;
		boolean inType = false;
		int depth = 0;

		for ( int i = 0; i < source.length(); i++ )
		{
			char c = source.charAt( i );
			if ( source.startsWith( "/*", i ) )
			{
				int end = source.indexOf( "*/", i + 2 );
				if ( end < 0 )
					end = source.length();
				if ( source.startsWith( "/**", i ) && end > i + 2 )
					javadoc = source.substring( i + 3, end );
				// Puts i on the closing '/', which the loop's i++ steps past. An unclosed comment
				// ends the parse.
				i = end + 1;
			}
			else if ( source.startsWith( "//", i ) )
			{
				int end = source.indexOf( '\n', i );
				i = (end < 0) ? source.length() : end;
			}
			else if ( c == '"' || c == '\'' )
			{
				// Skips a string or char literal, stepping over escaped characters so \" does not
				// end it; its text never reaches the declaration.
				for ( i++; i < source.length() && source.charAt( i ) != c; i++ )
					if ( source.charAt( i ) == '\\' )
						i++;
			}
			else if ( c == '{' )
			{
				if ( depth == 0 )
				{
					// Only depth 0 names a type; the type's body is depth 1, and deeper text such
					// as method bodies is never collected.
					inType = declaresType( declaration.toString(), typeName );
					if ( inType )
						comment = new JavaComment( javadoc );
				}
				else if ( depth == 1 && inType )
				{
					// A '{' at depth 1 ends a method head, or a nested type or initializer, which
					// addMethod drops for lacking a parameter list.
					addMethod( declaration.toString(), javadoc );
				}

				declaration.setLength( 0 );
				// A comment belongs only to the declaration right after it.
				javadoc = null;
				depth++;
			}
			else if ( c == '}' )
			{
				depth--;
				if ( depth == 0 )
					inType = false;
				declaration.setLength( 0 );
				javadoc = null;
			}
			else if ( c == ';' && depth <= 1 )
			{
				// Interface and abstract methods end in ';'. Fields do too, and addMethod drops
				// them.
				if ( depth == 1 && inType )
					addMethod( declaration.toString(), javadoc );
				declaration.setLength( 0 );
				javadoc = null;
			}
			else if ( depth <= 1 )
			{
				declaration.append( c );
			}
		}
	}

	private static boolean declaresType( String declaration, String typeName )
	{
		// '<' is a separator, so "class Box<T>" yields "Box". The first class or interface keyword
		// decides.
		StringTokenizer tokens = new StringTokenizer( declaration, " \t\r\n<" );
		while ( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken();
			if ( (token.equals( "interface" ) || token.equals( "class" )) && tokens.hasMoreTokens() )
				return tokens.nextToken().equals( typeName );
		}

		return false;
	}

	/**
	 * Adds a declaration such as "public int add( int a, final String[] b ) throws X" as a
	 * method. Annotations are skipped, and a declaration with '=' before its '(' is a field.
	 */
	private void addMethod( String declaration, String javadoc )
	{
		// Annotations go first so their arguments are not taken for the parameter list.
		String text = declaration.replaceAll( "@[\\w.]+(\\s*\\([^)]*\\))?", " " );
		int open = text.indexOf( '(' );
		int close = text.lastIndexOf( ')' );
		// An '=' before '(' marks a field whose initializer has parentheses, such as "int n =
		// size()" or an anonymous class.
		if ( open < 0 || close < open || text.lastIndexOf( '=', open ) >= 0 )
			return;

		String head = text.substring( 0, open ).trim();
		String name = head.substring( lastSeparator( head ) + 1 );
		if ( name.length() == 0 || !Character.isJavaIdentifierStart( name.charAt( 0 ) ) )
			return;

		Vector params = split( text.substring( open + 1, close ) );
		String[] argTypes = new String[ params.size() ];
		String[] argNames = new String[ params.size() ];
		for ( int i = 0; i < argNames.length; i++ )
		{
			String param = ((String) params.elementAt( i )).trim();
			if ( param.startsWith( "final " ) )
				param = param.substring( 6 ).trim();

			String suffix = "";
			// C-style arrays move to the type: "int a[]" gives type "int[]" and name "a".
			while ( param.endsWith( "[]" ) )
			{
				param = param.substring( 0, param.length() - 2 ).trim();
				suffix += "[]";
			}

			int split = lastSeparator( param );
			argNames[ i ] = param.substring( split + 1 );
			// "java.util.List<String> c" gives type "java.util.List"; "String... d" gives
			// "String[]", so varargs compare as arrays.
			argTypes[ i ] = removeGenerics( param.substring( 0, split + 1 ) ).replaceAll( "\\s", "" ).replaceAll( "\\.\\.\\.", "[]" ) + suffix;
		}

		methods.addElement( new JavaMethod( name, argTypes, argNames, new JavaComment( javadoc ) ) );
	}

	/**
	 * Splits a parameter list at the commas outside angle brackets.
	 */
	private static Vector split( String list )
	{
		// An empty list means no parameters, not one empty one.
		Vector parts = new Vector();
		if ( list.trim().length() == 0 )
			return parts;

		int depth = 0;
		int start = 0;
		for ( int i = 0; i < list.length(); i++ )
		{
			char c = list.charAt( i );
			// Commas inside angle brackets do not split, so "Map<String, Integer> m" stays one
			// parameter.
			if ( c == '<' )
				depth++;
			else if ( c == '>' )
				depth--;
			else if ( c == ',' && depth == 0 )
			{
				parts.addElement( list.substring( start, i ) );
				start = i + 1;
			}
		}

		parts.addElement( list.substring( start ) );
		return parts;
	}

	private static int lastSeparator( String text )
	{
		for ( int i = text.length() - 1; i >= 0; i-- )
		{
			char c = text.charAt( i );
			// The name starts after the last space, '>', ']' or varargs dot, as in "List<T>x" or
			// "String...d"; -1 when none leaves the whole text as the name.
			if ( Character.isWhitespace( c ) || c == '>' || c == ']' || c == '.' && text.startsWith( "...", i - 2 ) )
				return i;
		}

		return -1;
	}

	private static String removeGenerics( String type )
	{
		StringBuffer buffer = new StringBuffer();
		int depth = 0;
		for ( int i = 0; i < type.length(); i++ )
		{
			char c = type.charAt( i );
			if ( c == '<' )
				depth++;
			else if ( c == '>' )
				depth--;
			else if ( depth == 0 )
				buffer.append( c );
		}

		return buffer.toString();
	}
}
