package electric.server;

import electric.util.ArrayUtil;
import electric.util.XURL;
import electric.util.log.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * maintains a list of all Glue hosted servers.  All inbound Glue requests
 * are received by a server.
 *
 */

public final class Servers
{

  private static long STARTUP_EVENT = Log.getCode( "STARTUP" );

  //a list of the running servers
  private final static Hashtable servers = new Hashtable();
  private final static Hashtable nameToListener = new Hashtable();
  
  
/**
 * Adds the specified server with the given name to the global server list.
 * All addtions are based on name.
 *
 * @param name name of the server
 * @param server server to add
 */
  public static void addServer( String name, IServer server )
  {
    // A server added under an existing name replaces the earlier one.
    servers.put( name, server );
    
    if( Log.isLogging(STARTUP_EVENT) )
    {
      String message = server.getType()+" server started on "+server.getPath();
      // The root is added to the log message only when it is not the default "/".
      if( !server.getRoot().equals("/") )
        message += ", "+server.getRoot();
      Log.log( STARTUP_EVENT, message );
    }
  }
  
  
/**
 * @return specified server
 */
  public static synchronized IServer getServer( String name )
  {
    return (IServer)servers.get(name);
  }
  
  
/**
 * Removes the named server from list.
 *
 * @param name
 * @return the server identified by the name
 */
  public static synchronized IServer removeServer( String name )
  {
  	// Returns null for an unknown name without touching the table.
  	if( !servers.containsKey(name) )
  		return null;
    return (IServer)servers.remove( name );
  }


/**
 * @return all of the running servers 
 */
  public static synchronized IServer[] getServers()
  {
    IServer[] servers = new IServer[Servers.servers.size()];
    Enumeration enumeration = Servers.servers.elements();
    // Size and enumeration are read under the class lock, so the array is filled exactly when
    // other synchronized methods cannot change the table.
    for( int i=0; i<servers.length; i++ )
      servers[i] = (IServer)enumeration.nextElement();
    return servers;
  }
  
  
  /**
   * Returns true if glue is serving this port number.
   *
   * @param port port number to check
   */
  private synchronized static boolean servingPort( int port )
  {
    for( Enumeration enumeration=servers.elements(); enumeration.hasMoreElements(); )
      if( ((IServer)enumeration.nextElement()).getPath().getPort() == port )
        return true;
    return false;
  }
  
  
  /**
   * Returns true if the url is served by this process.  The check is made both on the host and
   * on the port of the url.
   *
   * @param xurl url to check
   */
  public static boolean isLocal( XURL xurl )
  {
    // The host is checked first, so the server table is consulted only for local hosts.
    return xurl.hasLocalHost() && servingPort( xurl.getPort() );
  }


/**
 * Returns whether the specified URL refers to a local soap path
 *
 * @param url the url to check
 * @return true if the URL has no protocol or refers to the local host and local port
 */
  public static boolean isLocal( String url )
  {
    // A url with no protocol is taken as local. A url that fails to parse counts as not local.
    if( !XURL.hasProtocol(url) )
    	return true;
    try
    {
    	return isLocal( new XURL(url) );
    }
    catch( Exception exception )
    {
    	return false;
    }
  }




/**
 * Returns the local path associated with the specified url
 *
 * @param xurl
 * @return the path for the specified url or null if no path can be found 
 */
  public static String getLocalPath( XURL xurl )
  {
    IServer server = getServerForPath( xurl );
    return server == null ? null : server.getPath( xurl.getFile() );
  }


/**
 * Locates and returns then server host servicing the request for the given uri.
 * 
 * @param xurl services file portion of the xurl
 * @return	IServer that is hosting the specified path, or null if not found
 */
  public synchronized static IServer getServerForPath( XURL xurl )
  { 
    if( !isLocal(xurl) )
      return null;

    for( Enumeration enumeration=servers.elements(); enumeration.hasMoreElements(); )
    {
      //get the next server
      IServer server = (IServer)enumeration.nextElement();
      // The first server whose path file is a prefix of the url file wins. Hashtable enumeration
      // order is unspecified, so overlapping prefixes resolve to an arbitrary server.
      if( xurl.getFile().startsWith(server.getPath().getFile()) )
        return server;
    }

    //no server
    return null;
  }


/**
 * Locates and returns the server servicing the request for the given urn.
 * 
 * @param urn uri within the application
 * @return	IServer that is hosting the specified path, or null if not found
 */
  public synchronized static IServer getServerForURN( String urn )
  { 
    for( Enumeration enumeration=servers.elements(); enumeration.hasMoreElements(); )
    {
      //get the next server
      IServer server = (IServer)enumeration.nextElement();
      // Servers with no root are skipped. As above, the first prefix match wins.
      if( server.getRoot()!=null && urn.startsWith(server.getRoot()) )
        return server;
    }

    //no server
    return null;
  }


  /**
   * @return an array containing all of the servers for a given protocol
   */
  public static synchronized IServer[] getServersForProtocol( String protocol )
  {
    IServer[] servers = new IServer[0];

    Enumeration enumeration = Servers.servers.elements();
    while( enumeration.hasMoreElements() )
    {
      IServer server = (IServer)enumeration.nextElement();
      // The protocol must match exactly, including case.
      if( server.getPath().getProtocol().equals(protocol) )
        servers = (IServer[])ArrayUtil.addElement( servers, server );
    }

    return servers;
  }


/**
 * Returns the full path for the given urn on the server hosting it, or null if no server hosts it.
 */
  public static String getPath( String urn )
  {
    // A leading "/" is added so the urn can be matched against server roots.
    if( !urn.startsWith("/") )
      urn = "/"+urn;

    IServer server = getServerForURN(urn);
    if( server == null )
      return null;
    // Keeps the root's last character, so a root ending in "/" leaves a leading slash. For
    // example, root "/glue/" and urn "/glue/exchange" give substring(5) = "/exchange", which is
    // appended to the server path.
    return server.getPath()+urn.substring( server.getRoot().length()-1 );
  }


}
