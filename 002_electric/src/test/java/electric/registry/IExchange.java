package electric.registry;

import electric.util.async.Async;

/**
 * The test exchange as its clients see it.
 */
public interface IExchange
{
	/**
	 * Returns country2's rate divided by country1's.
	 */
	double getRate( String country1, String country2 ) throws RateException;

	Quote[] getQuotes( String[] countries ) throws RateException;

	Quote best( Quote[] quotes );

	/**
	 * one-way: the trailing Async marks it
	 */
	void remember( String text, Async async );

	/**
	 * Returns the text of the last remember.
	 */
	String recall();
}
