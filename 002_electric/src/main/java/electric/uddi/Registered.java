package electric.uddi;

/**
 * What get_registeredInfo returns: summaries of the businesses and tModels the user published.
 */
public final class Registered
{
	public BusinessInfo[] businessInfos;
	public TModelInfo[] tModelInfos;

	public Registered( BusinessInfo[] businessInfos, TModelInfo[] tModelInfos )
	{
		// Both arrays come from one reply and are kept as given.
		this.businessInfos = businessInfos;
		this.tModelInfos = tModelInfos;
	}
}
