package electric.uddi;

/**
 * The tModel summaries a find call returned. truncated is true when the registry left out some
 * matches, as it does past the qualifier's maxRows.
 */
public final class TModelInfos
{
	public TModelInfo[] list;
	public boolean truncated;

	/**
	 * an empty result
	 */
	public TModelInfos()
	{
		// An empty array rather than null, so callers can loop over list without a null check.
		this( new TModelInfo[ 0 ], false );
	}

	public TModelInfos( TModelInfo[] list, boolean truncated )
	{
		this.list = list;
		this.truncated = truncated;
	}
}
