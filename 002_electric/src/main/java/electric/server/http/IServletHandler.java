package electric.server.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles some of the requests that a ServletServer receives. An implementation has a public
 * constructor that takes the ServletServer.
 */

public interface IServletHandler
{
	/**
	 * @return true if the request was handled, false to let the next handler try
	 */
	boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException;
}
