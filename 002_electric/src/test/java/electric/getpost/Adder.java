package electric.getpost;

/**
 * A service with one operation, called over HTTP GET and POST by GetPostHandlerTest.
 */

public class Adder
{
	public int add( int a, int b )
	{
		// int addition wraps on overflow. The tests send only small numbers.
		return a + b;
	}
}
