/*
 * Holds one text with an optional language; two descriptions are equal when their languages and
 * their texts both match under ArrayUtil.equals.
 */
package electric.uddi;

import electric.util.ArrayUtil;

/**
 * One description text, with the language of its xml:lang attribute, or null for none.
 */
public final class Description
{
	private String lang;
	private String text;

	public Description( String text )
	{
		this( null, text );
	}

	public Description( String lang, String text )
	{
		this.lang = lang;
		this.text = text;
	}

	public String toString()
	{
		// Example: lang "en" and text "Hello" give "en: Hello"; with no lang only "Hello" is
		// shown.
		return lang == null ? text : lang + ": " + text;
	}

	public boolean equals( Object object )
	{
		if ( !(object instanceof Description) )
			return false;

		Description other = (Description)object;
		return ArrayUtil.equals( lang, other.lang ) && ArrayUtil.equals( text, other.text );
	}

	public int hashCode()
	{
		// Only the text is hashed, so descriptions that differ only in language share a hash.
		return text == null ? 0 : text.hashCode();
	}

	public String getLang()
	{
		return lang;
	}

	public String getText()
	{
		return text;
	}
}
