/*
 * Parses the file once in the constructor and fills a new HTTPContext in a fixed order: context
 * parameters, then servlet declarations indexed by name, then mappings, mime types, welcome files
 * and error pages. Indexing declarations first lets each mapping find its servlet wherever it sits
 * in the file. getContext then hands out the filled context.
 */
package electric.servlet.webinf;

import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads the WEB-INF/web.xml of a web application into an HTTPContext whose docBase is the
 * application folder: context parameters, servlets with their init parameters, servlet
 * mappings, mime mappings, welcome files and error pages. Each mapping gets its own Config;
 * servlets are created when the context starts.
 */

public final class WebInf
{
	private HTTPContext context;
	private Hashtable nameToServlet = new Hashtable();  // servlet-name to its <servlet> element

	/**
	 * Reads appDir/WEB-INF/web.xml.
	 */

	public WebInf( String appDir ) throws IOException, ParseException
	{
		Element root = new Document( new File( new File( appDir, "WEB-INF" ), "web.xml" )).getRoot();
		context = new HTTPContext( appDir );

		for ( Elements e = root.getElements( "context-param" ); e.hasMoreElements(); )
		{
			Element param = e.next();
			context.addInitParameter( param.getTrimTextString( "param-name" ), param.getTrimTextString( "param-value" ));
		}

		// A later <servlet> with the same servlet-name replaces the earlier one in the table.
		for ( Elements e = root.getElements( "servlet" ); e.hasMoreElements(); )
		{
			Element servlet = e.next();
			nameToServlet.put( servlet.getTrimTextString( "servlet-name" ), servlet );
		}

		for ( Elements e = root.getElements( "servlet-mapping" ); e.hasMoreElements(); )
		{
			Element mapping = e.next();
			String name = mapping.getTrimTextString( "servlet-name" );
			Element servlet = (Element) nameToServlet.get( name );
			// One bad mapping aborts the whole read, so no partial context is returned.
			if ( servlet == null )
				throw new IOException( "servlet-mapping names an undeclared servlet " + name );

			// newConfig runs once per mapping, so a servlet mapped under two url-patterns gets two
			// separate Configs, while a declared servlet that has no mapping gets none.
			context.addConfig( mapping.getTrimTextString( "url-pattern" ), newConfig( name, servlet ));
		}

		for ( Elements e = root.getElements( "mime-mapping" ); e.hasMoreElements(); )
		{
			Element mime = e.next();
			context.addMimeType( mime.getTrimTextString( "extension" ), mime.getTrimTextString( "mime-type" ));
		}

		Element welcomeFiles = root.getElement( "welcome-file-list" );
		if ( welcomeFiles != null )
			for ( Elements e = welcomeFiles.getElements( "welcome-file" ); e.hasMoreElements(); )
				context.addWelcomeFile( e.next().getTextString().trim() );

		for ( Elements e = root.getElements( "error-page" ); e.hasMoreElements(); )
		{
			Element page = e.next();
			String location = page.getTrimTextString( "location" );
			// The error-code element picks the numeric overload, e.g. <error-code>404</error-code>
			// leads to addErrorPage(404, location); otherwise the page is keyed by its
			// exception-type text.
			if ( page.hasElement( "error-code" ))
				context.addErrorPage( page.getInt( "error-code" ), location );
			else
				context.addErrorPage( page.getTrimTextString( "exception-type" ), location );
		}
	}

	/**
	 * Returns the context read from web.xml.
	 */

	public HTTPContext getContext()
	{
		return context;
	}

	private static Config newConfig( String name, Element servlet ) throws IOException
	{
		String className = servlet.getTrimTextString( "servlet-class" );
		// The check throws before a Config is built, naming the servlet so the faulty declaration
		// can be found.
		if ( className == null )
			throw new IOException( "servlet " + name + " has no servlet-class" );

		Config config = new Config( name, className );
		for ( Elements e = servlet.getElements( "init-param" ); e.hasMoreElements(); )
		{
			Element param = e.next();
			config.addInitParameter( param.getTrimTextString( "param-name" ), param.getTrimTextString( "param-value" ));
		}

		return config;
	}
}
