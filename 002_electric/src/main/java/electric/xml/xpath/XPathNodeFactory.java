package electric.xml.xpath;

import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * Turns an xpath string into its chain of steps. A leading '/' starts at the document,
 * "//" searches all descendants, and each step between '/' is one of
 * . .. * @* @name name prefix:name name[n] name[@a] name[@a='v'] name[@a!='v']
 * name[text()='v'] name[text()!='v'], where "*" or nothing may stand for the name
 * before a predicate.
 */

public final class XPathNodeFactory
{
	/**
	 * returns the steps of the xpath as a NodeList of XPathNodes
	 */
	public static NodeList newNodes( String xpath )
		throws XPathException
	{
		if ( xpath.length() == 0 )
			throw new XPathException( "empty xpath" );

		NodeList nodes = new NodeList();
		int start = 0;

		// The leading '/' becomes a RootNode and is skipped, so "/" alone gives just the root.
		if ( xpath.startsWith( "/" ) )
		{
			nodes.append( new RootNode() );
			start = 1;
		}

		while ( true )
		{
			int end = findSlash( xpath, start );
			String step = xpath.substring( start, end ).trim();

			// An empty step between two slashes is "//": "a//b" gives a, WildNode, b. An empty
			// step at the end is a trailing '/', which is refused unless the whole xpath is "/".
			if ( step.length() == 0 )
			{
				if ( end == xpath.length() && start > 1 )
					throw new XPathException( "xpath " + xpath + " ends with /" );

				if ( end < xpath.length() )
					nodes.append( new WildNode() );
			}
			else
			{
				nodes.append( newNode( step ) );
			}

			if ( end == xpath.length() )
				return nodes;

			start = end + 1;
		}
	}

	/**
	 * returns the step for the text between two '/'
	 */
	private static XPathNode newNode( String step )
		throws XPathException
	{
		if ( step.equals( "." ) )
			return new CurrentNode();
		else if ( step.equals( ".." ) )
			return new ParentNode();
		else if ( step.equals( "*" ) )
			return new AllNode();
		else if ( step.equals( "@*" ) )
			return new AllAttributesNode();
		else if ( step.startsWith( "@" ) )
			return new AttributeNode( step );

		int open = step.indexOf( '[' );

		if ( open == -1 )
			return new NameNode( step );

		if ( !step.endsWith( "]" ) )
			throw new XPathException( "missing ] in " + step );

		// "*[n]" becomes "[n]", so a star before a predicate acts like no name at all.
		if ( step.startsWith( "*[" ) )
			step = step.substring( 1 );

		// This is the text between the first '[' and the final ']': "item[ 2 ]" gives "2".
		String predicate = step.substring( step.indexOf( '[' ) + 1, step.length() - 1 ).trim();

		if ( predicate.startsWith( "@" ) )
			return new AttributePredicate( step );
		else if ( predicate.startsWith( "text()" ) )
			return new TextPredicate( step );

		for ( int i = 0; i < predicate.length(); i++ )
			if ( !Character.isDigit( predicate.charAt( i ) ) )
				throw new XPathException( "unsupported predicate [" + predicate + "] in " + step );

		// "[]" passes the digit loop because it has no characters, and is refused here.
		if ( predicate.length() == 0 )
			throw new XPathException( "empty predicate in " + step );

		return new IndexPredicate( step );
	}

	/**
	 * returns the index of the next '/' that is outside brackets and quotes, or the length
	 */
	private static int findSlash( String xpath, int start )
		throws XPathException
	{
		int depth = 0;
		char quote = 0;

		// Brackets and slashes inside quotes are ignored. In "a[@b='x/y']/c" the split falls at
		// index 11, before 'c'.
		for ( int i = start; i < xpath.length(); i++ )
		{
			char c = xpath.charAt( i );

			if ( quote != 0 )
			{
				if ( c == quote )
					quote = 0;
			}
			else if ( c == '"' || c == '\'' )
			{
				quote = c;
			}
			else if ( c == '[' )
			{
				depth++;
			}
			else if ( c == ']' )
			{
				depth--;
			}
			else if ( c == '/' && depth == 0 )
			{
				return i;
			}
		}

		// Reaching the end inside a quote, or with the bracket depth not back at zero, throws.
		if ( quote != 0 || depth != 0 )
			throw new XPathException( "unbalanced quotes or brackets in " + xpath );

		return xpath.length();
	}
}
