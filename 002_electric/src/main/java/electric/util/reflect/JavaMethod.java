package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * A method as declared in Java source: its name, the simple names of its parameter types, its
 * argument names and its comment.
 */
public final class JavaMethod
{
	private String name;
	private String[] argTypes;
	private String[] argNames;
	private JavaComment comment;

	/**
	 * argTypes are the declared type names, for example "String[]" or "java.util.Date".
	 */
	public JavaMethod( String name, String[] argTypes, String[] argNames, JavaComment comment )
	{
		this.name = name;
		this.argTypes = argTypes;
		this.argNames = argNames;
		this.comment = comment;
	}

	public String[] getArgNames()
	{
		return argNames;
	}

	/**
	 * Never null; a method without a comment has an empty one.
	 */
	public JavaComment getComment()
	{
		return comment;
	}

	/**
	 * True if the method has this name and its parameter types have the same simple names.
	 */
	public boolean matches( Method method )
	{
		Class[] types = method.getParameterTypes();
		if ( !method.getName().equals( name ) || types.length != argTypes.length )
			return false;

		for ( int i = 0; i < types.length; i++ )
		{
			String declared = argTypes[ i ];
			// Only simple names are compared, so java.util.Date matches a Date of any package;
			// with no dot, dot + 1 is 0 and the whole name is used.
			int dot = declared.lastIndexOf( '.' );
			// getSimpleName gives "String[]" for an array, the same form as the declaration.
			if ( !types[ i ].getSimpleName().equals( declared.substring( dot + 1 ) ) )
				return false;
		}

		return true;
	}

	public String toString()
	{
		return "JavaMethod( " + name + " )";
	}
}
