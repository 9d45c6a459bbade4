package electric.security;

import java.security.Principal;

/**
 * A Realm is a set of users Glue may use to identify and authenticate a caller.
 *
 * @see		electric.security.acl.ACLRealm
 *
 */

public interface IRealm
{

/**
 * @return name of realm
 */
  public String getName();
  
/**
 * @param name name of user
 * @return principal object
 */
  public Principal getPrincipal( String name );
  
/**
 * @param name name of user
 * @return user roles
 */
  public String[] getRoles( String name );
  
/**
 * @param name name of user
 * @param roles roles required
 * @return true if user is in supplied roles, else false
 */
  public boolean isUserInRole( String name, String[] roles );
 
/**
 * @param name name of user
 * @param credentials user credentials
 * @return true if user name/password is valid, else false
 */
  public boolean authenticate( String name, Object credentials );

}
