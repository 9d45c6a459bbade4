package electric.util;

import electric.xml.Element;
import electric.xml.Elements;

/**
 * Fills a Context from system properties and from configuration elements.
 */

public final class ContextUtil
{
	/**
	 * For each pair { system property name, context property name }, sets the
	 * context property to the system property's value. Unset system properties
	 * leave the context as it is.
	 */
	public static void copySystemProperties( String[][] names, Context context )
	{
		// names[ i ][ 0 ] is the system property, names[ i ][ 1 ] the context property it is
		// copied to.
		for ( int i = 0; i < names.length; i++ )
		{
			String value = Context.getSystemProperty( names[ i ][ 0 ] );
			if ( value != null )
				context.setProperty( names[ i ][ 1 ], value );
		}
	}

	/**
	 * Sets the context property name to the text of the child elements of that
	 * name, one value per element, in order. The values replace earlier ones.
	 * Without such a child the context is left as it is.
	 */
	public static void copyToContext( Context context, Element element, String name )
	{
		Elements children = element.getElements( name );
		// Checked before removing, so a configuration without this element keeps the old values
		// instead of clearing them.
		if ( !children.hasMoreElements() )
			return;

		// Old values go first, so the element values replace them rather than being added to them.
		context.removeProperties( name );
		while ( children.hasMoreElements() )
			context.addProperty( name, children.next().getString() );
	}

	/**
	 * Adds a property for each child element, named after the element and with
	 * its text as the value. For example <applicationContext><a>1</a></applicationContext>
	 * adds a = "1".
	 */
	public static void populate( Context context, Element element )
	{
		Elements children = element.getElements();
		while ( children.hasMoreElements() )
		{
			Element child = children.next();
			// Children with the same name each add a value, and nothing is removed first, so
			// earlier values stay.
			context.addProperty( child.getName(), child.getString() );
		}
	}
}
