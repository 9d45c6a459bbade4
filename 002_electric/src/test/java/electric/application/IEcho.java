package electric.application;

/**
 * The interface of the services the application tests publish.
 */
public interface IEcho
{
	/**
	 * The tests send "x" and check which service answered.
	 */
	String echo( String text );
}
