/*
 * Holds a String value that a call both sends and gets back.
 */
package electric.holder;

/**
 * InOut holder of java.lang.String
 */

public class StringInOut
{
	public java.lang.String value;

	public StringInOut()
	{
	}

	public StringInOut( java.lang.String value )
	{
		this.value = value;
	}
}
