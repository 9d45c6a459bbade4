package electric.uddi;

/**
 * The binding templates returned by a registry call, in the order the registry gave them.
 */
public final class Bindings
{
	public Binding[] list;

	public Bindings( Binding[] list )
	{
		// The array given is kept itself, not copied.
		this.list = list;
	}
}
