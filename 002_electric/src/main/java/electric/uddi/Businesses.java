package electric.uddi;

/**
 * The businesses returned by a registry call, in the order the registry gave them.
 */
public final class Businesses
{
	public Business[] list;

	public Businesses( Business[] list )
	{
		// The array given is kept itself, not copied.
		this.list = list;
	}
}
