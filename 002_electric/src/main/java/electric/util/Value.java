package electric.util;

/**
 * A holder for one value, as read from XML or returned by an invocation.
 * The value may be null, which is not the same as having no Value at all.
 */

public class Value
{
	/**
	 * The Value returned when there is nothing to return, as for a void method.
	 */
	public static final Value NULL = new Value();

	/**
	 * getObject and setObject read and write this same public field.
	 */
	public Object object;

	public Value()
	{
	}

	public Value( Object object )
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}

	public void setObject( Object object )
	{
		this.object = object;
	}

	/**
	 * Returns the class of the value, or null when the value is null.
	 */
	public Class getType()
	{
		// NULL and a Value holding null both give null here.
		return ( object == null ) ? null : object.getClass();
	}
}
