package electric.servlet;

import electric.util.log.Log;

/**
 * Constants shared by the servlet engine.
 */

public interface IServletConstants
{
	/**
	 * The log code of messages that servlets log through their context.
	 */
	long SERVLET_EVENT = Log.getCode( "SERVLET" );
}
