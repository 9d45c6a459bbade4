package electric.uddi;

/**
 * The services returned by a registry call, in the order the registry gave them.
 */
public final class Services
{
	public Service[] list;

	public Services( Service[] list )
	{
		// The array given is kept itself, not copied.
		this.list = list;
	}
}
