package electric.util;

/**
 * A universally unique identifier, made once when the object is created.
 */

public final class UUID
{
	private final String key;

	public UUID()
	{
		// A random UUID: 36 characters, hex digits in five groups joined by hyphens.
		key = java.util.UUID.randomUUID().toString();
	}

	/**
	 * Returns the identifier as text, for example
	 * 0f8fad5b-d9cb-469f-a165-70867728950e.
	 */
	public String getKey()
	{
		return key;
	}
}
