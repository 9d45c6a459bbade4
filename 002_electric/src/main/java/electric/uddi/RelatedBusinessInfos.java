package electric.uddi;

/**
 * The related businesses a find call returned. truncated is true when the registry left out some
 * matches, as it does past the qualifier's maxRows.
 */
public final class RelatedBusinessInfos
{
	public RelatedBusinessInfo[] list;
	public boolean truncated;

	public RelatedBusinessInfos( RelatedBusinessInfo[] list, boolean truncated )
	{
		// The array given is kept itself. When truncated is false, it holds every match.
		this.list = list;
		this.truncated = truncated;
	}
}
