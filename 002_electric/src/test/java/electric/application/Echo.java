package electric.application;

/**
 * Answers with the prefix it was created with, so a test can tell which descriptor made it.
 */
public class Echo implements IEcho
{
	private String prefix;

	public Echo( String prefix )
	{
		this.prefix = prefix;
	}

	public String echo( String text )
	{
		// With prefix "a" and text "x" this answers "a:x".
		return prefix + ":" + text;
	}
}
