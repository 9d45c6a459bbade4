package electric.security;

import java.util.Hashtable;

/**
 * The Login class specifies the login credentials Glue will use when
 * authenticating outbound calls.  Credentials can be refreshed per realm.
 * <p><blockquote><pre>
 * Login.setCredentials( "security://business-realm", "elvis", "blueSuednShoes" );
 * </pre></blockquote>
 *
 * @see         electric.security.Credentials
 *
 */

public class Login
{

  /**
   * maps realm name to credentials
   */
  private final static Hashtable realmToCredentials = new Hashtable();


  /**
   * @return user's credentials for the specified realm.
   */
  public static Credentials getCredentials( String realm )
  {
    // Returns null when no credentials were set for the realm. Reads need no lock because
    // Hashtable methods are synchronized.
    return (Credentials)realmToCredentials.get( realm );
  }




  /**
   * maps the user's credentials for the specified realm
   */
  public synchronized static void setCredentials( String realm, Credentials credentials )
  {
    // Replaces any earlier credentials for the realm. Hashtable rejects null keys and values, so a
    // null realm or null credentials throws NullPointerException.
    realmToCredentials.put( realm, credentials );
  }


  /**
   * maps the users credentials for the specified realm.  A convenience method for
   * <blockquote><pre>
   *  setCredentials( realm, new Credentials( username, password ) );
   * </pre></blockquote>
   */
  public static void setCredentials( String realm, String username, String password )
  {
    setCredentials( realm, new Credentials( username, password ) );
  }

}
