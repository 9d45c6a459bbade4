package electric.uddi;

/**
 * The business summaries a find call returned. truncated is true when the registry left out some
 * matches, as it does past the qualifier's maxRows.
 */
public final class BusinessInfos
{
	public BusinessInfo[] list;
	public boolean truncated;

	public BusinessInfos( BusinessInfo[] list, boolean truncated )
	{
		this.list = list;
		// When false, list holds every match the registry found.
		this.truncated = truncated;
	}
}
