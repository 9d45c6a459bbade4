package electric.template.esp;

import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the *.esp pages below the document root of a ServletServer, in the same way as an
 * ESPServlet mapped to them.
 */

public final class ESPHandler implements IServletHandler
{
	/**
	 * One servlet instance serves every request this handler accepts.
	 */
	private final ESPServlet servlet = new ESPServlet();

	/**
	 * registers this class with the servlet server so requests are offered to it
	 */
	public static void startup()
	{
		ServletServer.addHandlerType( ESPHandler.class );
	}

	public ESPHandler( ServletServer server ) throws ServletException
	{
		// The servlet is initialised with the server's config before any request reaches it.
		servlet.init( server.getServletConfig() );
	}

	/**
	 * answers a request whose path ends with ".esp"; returns false for anything else
	 */
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		String pathInfo = request.getPathInfo();

		// A null path, or one not ending in ".esp", is declined with false. The suffix check is
		// case-sensitive, so ".ESP" is declined too.
		if ( pathInfo == null || !pathInfo.endsWith( ".esp" ) )
			return false;

		servlet.service( request, response );
		return true;
	}
}
