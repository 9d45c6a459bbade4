/*
 * Implements IExchange as a test service over three fixed rates. getRate divides the second
 * country's rate by the first's, so usa to japan gives 2.5 / 1.0 = 2.5 and uk to usa gives 1.0 /
 * 0.5 = 2.0. Any other country makes rate throw RateException with the country in its message.
 * remember stores text in one field that recall returns, shared by all callers of an instance.
 */
package electric.registry;

import electric.util.async.Async;

/**
 * The test exchange: usa 1.0, japan 2.5, uk 0.5.
 */
public class Exchange implements IExchange
{
	private String remembered;

	public double getRate( String country1, String country2 ) throws RateException
	{
		return rate( country2 ) / rate( country1 );
	}

	public Quote[] getQuotes( String[] countries ) throws RateException
	{
		Quote[] quotes = new Quote[ countries.length ];

		for ( int i = 0; i < quotes.length; i++ )
			quotes[ i ] = new Quote( countries[ i ], rate( countries[ i ] ) );

		return quotes;
	}

	public Quote best( Quote[] quotes )
	{
		// Starts from the first quote, so an empty array throws; a later quote replaces it only if
		// its rate is strictly higher, so on a tie the first quote wins.
		Quote best = quotes[ 0 ];

		for ( int i = 1; i < quotes.length; i++ )
			if ( quotes[ i ].rate > best.rate )
				best = quotes[ i ];

		return best;
	}

	public void remember( String text, Async async )
	{
		remembered = text;
	}

	public String recall()
	{
		return remembered;
	}

	private double rate( String country ) throws RateException
	{
		if ( "usa".equals( country ) )
			return 1.0;
		else if ( "japan".equals( country ) )
			return 2.5;
		else if ( "uk".equals( country ) )
			return 0.5;

		throw new RateException( "unknown country " + country );
	}
}
