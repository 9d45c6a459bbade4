package electric.registry;

/**
 * A bean that the test exchange sends and receives.
 */
public class Quote
{
	public String country;
	public double rate;

	/**
	 * Public fields and the no-argument constructor let it be built as a bean.
	 */
	public Quote()
	{
	}

	public Quote( String country, double rate )
	{
		this.country = country;
		this.rate = rate;
	}
}
