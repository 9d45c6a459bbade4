package electric.template;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.html.HTML;
import electric.util.reflect.Reflect;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A page of text with embedded expressions, filled in with the parameters of a request.
 * <ul>
 * <li><code>&lt;%= expression %&gt;</code> is replaced by the value of the expression,
 * <code>&lt;% expression %&gt;</code> is evaluated and replaced by nothing.
 * <li>An expression <code>name</code> is the request parameter of that name, HTML-escaped, or
 * nothing if there is none; <code>"text"</code> is the text itself, HTML-escaped.
 * <li>An expression <code>package.Class.method( arg, ... )</code> calls the public static method
 * with that name and number of arguments; each argument is a parameter name or a quoted text,
 * converted to the type the method takes. The result goes in as it is, so it may be HTML;
 * a void method or a null result gives nothing.
 * <li>A method that throws electric.util.RedirectException redirects the request to its path.
 * </ul>
 * A page is parsed once; each request gets its own Template, which shares the parsed parts.
 */

public final class Template
{
	private static final String[] NO_ARGS = new String[ 0 ];

	// the parts of the page: a String for text, an Expression for each <% %>
	private final Vector parts;
	private Hashtable parameters = new Hashtable();
	long lastModified;

	/**
	 * parses the text of a page
	 */
	public Template( String text ) throws IOException
	{
		parts = new Vector();
		int start = 0;

		while ( true )
		{
			// Text before each tag becomes a String part, so parts alternate String and Expression
			// and always end with a String. Empty text gives one empty String.
			int open = text.indexOf( "<%", start );
			if ( open == -1 )
				break;

			// The search starts after "<%" so that "<%>" is not taken as closed by its own percent
			// sign.
			int close = text.indexOf( "%>", open + 2 );
			if ( close == -1 )
				throw new IOException( "<% at character "+open+" is not closed by %>" );

			parts.addElement( text.substring( start, open ) );
			String tag = text.substring( open + 2, close );
			// "<%= x %>" gives an output expression with text "x". "<% x %>" gives a non-output
			// one with the same text.
			boolean output = tag.startsWith( "=" );
			parts.addElement( new Expression( output, (output ? tag.substring( 1 ) : tag).trim() ) );
			start = close + 2;
		}

		parts.addElement( text.substring( start ) );
	}

	/**
	 * returns a template with the parts of the other one and no parameters
	 */
	public Template( Template template )
	{
		// The parsed parts are shared, not copied. Only the parsing constructor adds to them. Each
		// copy starts with its own empty parameters.
		parts = template.parts;
		lastModified = template.lastModified;
	}

	/**
	 * sets the request parameters, as names mapped to values
	 */
	public void setParameters( Hashtable parameters )
	{
		this.parameters = parameters;
	}

	/**
	 * returns the page with its expressions evaluated
	 *
	 * @exception electric.util.RedirectException if a method redirects the request
	 */
	public String asString() throws Exception
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < parts.size(); i++ )
		{
			Object part = parts.elementAt( i );

			if ( part instanceof String )
			{
				buffer.append( (String)part );
			}
			else
			{
				Expression expression = (Expression)part;
				// Non-output expressions are still evaluated, so their method calls run, and a
				// RedirectException from them still propagates.
				String value = evaluate( expression.text );

				if ( expression.output && value != null )
					buffer.append( value );
			}
		}

		return buffer.toString();
	}

	private String evaluate( String expression ) throws Exception
	{
		int open = expression.indexOf( '(' );

		if ( open == -1 )
		{
			String value = getValue( expression );
			// Parameter and quoted values are HTML-escaped. Method results, returned below, are
			// not.
			return (value == null) ? null : HTML.escape( value );
		}

		// "a.b.C.m( x )" calls the method m of the class a.b.C
		String target = expression.substring( 0, open ).trim();
		int dot = target.lastIndexOf( '.' );
		int close = expression.lastIndexOf( ')' );

		// "close < open" also catches a missing ")", since lastIndexOf then returns -1, as in
		// "a.b.C.m( x".
		if ( dot == -1 || close < open )
			throw new IllegalArgumentException( "cannot evaluate "+expression );

		// The class is everything before the last dot of the target. For "a.b.C.m" that is class
		// "a.b.C" and method "m".
		Class theClass = ClassLoaders.loadClass( target.substring( 0, dot ) );
		Object result;

		try
		{
			result = Reflect.invoke( theClass, target.substring( dot + 1 ), getArgs( expression.substring( open + 1, close ) ) );
		}
		catch ( Exception exception )
		{
			// Exceptions and Errors pass through unchanged. Any other Throwable is wrapped,
			// keeping only its toString, so callers need only handle Exception.
			throw exception;
		}
		catch ( Error error )
		{
			throw error;
		}
		catch ( Throwable throwable )
		{
			throw new Exception( throwable.toString() );
		}

		return (result == null) ? null : result.toString();
	}

	/**
	 * returns the values of the comma-separated arguments
	 */
	private String[] getArgs( String list )
	{
		// A blank argument list, as in "m()", calls the method with no arguments.
		if ( list.trim().length() == 0 )
			return NO_ARGS;

		String[] args = NO_ARGS;
		boolean quoted = false;
		int start = 0;

		for ( int i = 0; i < list.length(); i++ )
		{
			char c = list.charAt( i );

			// A comma between quotes does not split, so `"a,b", x` gives the text a,b and the
			// value of x. A quote cannot appear inside a quoted text.
			if ( c == '"' )
			{
				quoted = !quoted;
			}
			else if ( c == ',' && !quoted )
			{
				args = (String[])ArrayUtil.addElement( args, getValue( list.substring( start, i ).trim() ) );
				start = i + 1;
			}
		}

		// The last argument has no trailing comma, so it is added after the loop.
		return (String[])ArrayUtil.addElement( args, getValue( list.substring( start ).trim() ) );
	}

	/**
	 * returns the text of a quoted text, else the parameter of that name or null
	 */
	private String getValue( String name )
	{
		// A lone quote character is not a quoted text. `""` gives the empty text.
		if ( name.length() >= 2 && name.startsWith( "\"" ) && name.endsWith( "\"" ) )
			return name.substring( 1, name.length() - 1 );

		// parameters must not be null. A name with no parameter gives null.
		return (String)parameters.get( name );
	}

	/**
	 * an expression of the page, and whether its value is inserted
	 */
	private static final class Expression
	{
		final boolean output;
		final String text;

		Expression( boolean output, String text )
		{
			this.output = output;
			this.text = text;
		}
	}
}
