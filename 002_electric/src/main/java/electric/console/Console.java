package electric.console;

import electric.application.IApplication;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.html.HTML;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Console class provides methods for interacting with an application
 * through a browser.
 */
public class Console
  {
  /**
   * Contexts for calls made outside any HTTP request, keyed by application URL and shared by the
   * whole JVM for its lifetime.
   */
  private static final Hashtable urlToContext = new Hashtable();

  /**
   * Filled on first use by getAdmin; concurrent first calls may each load the class, which yields
   * the same Class object.
   */
  static Class iApplicationClass;


  /**
   * Returns a comma separated list of the hosts of the specified application
   */
  public static String hosts( String url )
    throws IOException, RegistryException, RedirectException
    {
    try
      {
      IApplication application = getAdmin( url );
      String[] endpoints = application.getEndpoints();

      StringBuffer buffer = new StringBuffer();
      for (int i=0; i<endpoints.length; i++)
        {
        // The separator goes only between entries, giving "a, b"; an empty endpoint array gives
        // "".
        if (i > 0) buffer.append( ", " );
        buffer.append( endpoints[i] );
        }

      return buffer.toString();
      }
    catch (Throwable t)
      {
      // Matching is by text, so any Throwable whose class name or message contains
      // SecurityException sends the browser to the login page instead.
      if (t.toString().indexOf( "SecurityException" ) != -1)
        {
        // authentication failed
        String endpointURL = "authenticate.esp?url="+url;
        // Only spaces are escaped here, so "my app" becomes "my%20app".
        throw new RedirectException( Strings.replace(endpointURL, " ", "%20") );
        }

      t.printStackTrace();
      // Any other failure is printed and rethrown unchanged.
      throw t;
      }
    }


  /**
   * Returns an HTML buffer listing the services installed
   */
  public static String services( String url )
    throws IOException, DirectoryException, RegistryException
    {
    IApplication application = getAdmin( url );
    ServiceDescriptor[] serviceDescriptors = application.getServiceDescriptors();

    HTML html = new HTML();
    // An empty service list still renders one item reading "none".
    if (serviceDescriptors.length == 0)
      {
      HTML item = html.item();
      item.text( "none" );
      }
    else
      {
      for (int i=0; i<serviceDescriptors.length; i++)
        {
        //get serviceURL from service descriptor
        String serviceURL = serviceDescriptors[i].getExtensibilityElement( "urn" ).getString();

        StringBuffer buffer = new StringBuffer();

        buffer.append( "inspector.esp" );
        buffer.append( "?url="+url );
        buffer.append( "&urn="+serviceURL );
        // The URN is appended to the URL with no separator added, so "app" and "/svc" give
        // "app/svc.wsdl".
        buffer.append( "&wsdl="+url+serviceURL+".wsdl" );
        buffer.append( "&description="+(serviceDescriptors[i].description==null? "No Description" : serviceDescriptors[i].description)  );
        buffer.append( "&className="+serviceDescriptors[i].instantiator.className );
        buffer.append( "&mode="+serviceDescriptors[i].activation );

        //put hyperlink
        HTML item = html.item();
        // The first character of the URN is dropped for display, so "/svc" is shown as "svc".
        item.link( buffer.toString() ).text( serviceURL.substring( 1 ) );

        //add description to output
        item.text( " ("+(serviceDescriptors[i].description==null? "No Description" : serviceDescriptors[i].description)+")" );
        }
      }
    return html.asString();
    }


  /**
   * Returns the Context for an application URL, creating it if needed
   */
  private static synchronized Context getContext( String url )
    {
    // Runs under the class lock, so two threads cannot both create a Context for the same URL in
    // the same table.
    Hashtable contexts = getContexts();
    Context context = (Context)contexts.get( url );

    if (context != null)
      return context;

    // A fresh Context holds no credentials; login puts a replacement into the same table.
    context = new Context();
    contexts.put( url, context );
    return context;
    }


  /**
   * Returns the Contexts by URL of the browser user whose request is being served, kept in his
   * HTTP session; outside a request, those of this JVM
   */
  private static Hashtable getContexts()
    {
    // The request comes from the thread's Context property "httpRequest"; without it, the JVM-wide
    // table is used.
    HttpServletRequest request = (HttpServletRequest)Context.thread().getProperty( "httpRequest" );
    if (request == null)
      return urlToContext;

    // Creates the session if absent, so stored Contexts last across this user's requests.
    HttpSession session = request.getSession( true );
    Hashtable contexts = (Hashtable)session.getAttribute( "electric.console.contexts" );
    if (contexts == null)
      {
      contexts = new Hashtable();
      session.setAttribute( "electric.console.contexts", contexts );
      }

    return contexts;
    }


  /**
   * Stores the credentials for the URL among the Contexts of getContexts and redirects to the
   * endpoint page
   */
  public static void login( String url, String user, String password )
    throws RedirectException
    {
    Context context = new Context();
    context.addProperty( "authUser", user );
    context.addProperty( "authPassword", password );

    // Replaces any earlier Context for this URL, so later getAdmin calls pass these properties to
    // the bind.
    getContexts().put( url, context );

    String redirect = "endpoint.esp?url="+url;
    // Always ends by throwing; the redirect is how the page moves on.
    throw new RedirectException( Strings.replace(redirect, " ", "%20") );
    }


  /**
   * Returns the IApplication object at the URL. This is used to get info about the application
   */
  static IApplication getAdmin( String url )
    throws RegistryException
    {
    // The URL "app" binds to "app/system/application.wsdl".
    String wsdlURL = url+"/system/application.wsdl";
    Class c = iApplicationClass == null? (iApplicationClass = classForName("electric.application.IApplication")) : iApplicationClass;

    return (IApplication)Registry.bind( wsdlURL, c, getContext( url ) );
    }


  static Class classForName( String name )
    {
    try
      {
      return Class.forName( name );
      }
    catch (ClassNotFoundException exception)
      {
      // Rethrown as an Error, so callers need no throws clause for it.
      throw new NoClassDefFoundError( exception.getMessage() );
      }
    }
  }
