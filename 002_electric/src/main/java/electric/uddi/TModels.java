package electric.uddi;

/**
 * The tModels returned by a registry call, in the order the registry gave them.
 */
public final class TModels
{
	public TModel[] list;

	/**
	 * The array is kept as given, not copied, so later changes to it show here.
	 */
	public TModels( TModel[] list )
	{
		this.list = list;
	}
}
