package electric.uddi;

/**
 * The service summaries a find call returned. truncated is true when the registry left out some
 * matches, as it does past the qualifier's maxRows.
 */
public final class ServiceInfos
{
	public ServiceInfo[] list;
	public boolean truncated;

	public ServiceInfos( ServiceInfo[] list, boolean truncated )
	{
		this.list = list;
		// The array given is kept itself. When truncated is false, it holds every match.
		this.truncated = truncated;
	}
}
