/*
 * In-memory IRealm that keeps principals, credentials and roles in three hashtables keyed by user
 * name, filled only through its add and set methods. addPrincipal(name, credentials, roles)
 * creates a BasicPrincipal, registers it, then stores the credentials and roles under the same
 * name, so later lookups by that name find all three.
 */
package electric.security.basic;

import electric.security.IRealm;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

public class BasicRealm implements IRealm
{

  //name of realm
  private String name;

  //principals found in realm
  private Hashtable nameToPrincipal = new Hashtable();

  //user credentials (currently just names and passwords)
  private Hashtable nameToCredentials = new Hashtable();
  
  //maps user name to roles found in realm
  private Hashtable nameToRoles = new Hashtable();

  
  public BasicRealm( String name )
  {
    this.name = name;
  }

  
  public String getName()
  {
    return name;
  }


  public Enumeration getPrincipals()
  {
    return nameToPrincipal.elements();
  }


  public Principal getPrincipal( String name )
  {
    return (Principal)nameToPrincipal.get( name );
  }


  public void addPrincipal( Principal principal )
  {
    // Keyed by principal.getName(), so adding a principal with an existing name replaces the
    // earlier one and leaves its credentials and roles as they were.
    nameToPrincipal.put( principal.getName(), principal );
  }


  public BasicPrincipal addPrincipal( String name, Object credentials, String[] roles )
  {
    BasicPrincipal principal = addPrincipal( name, credentials );
    setRoles( name, roles );
    return principal;
  }


  public BasicPrincipal addPrincipal( String name, Object credentials )
  {
    BasicPrincipal principal = new BasicPrincipal( name );
    addPrincipal( principal );
    setCredentials( name, credentials );
    return principal;
  }


  public void setRoles( String name, String[] roles )
  {
    // Hashtable rejects null keys and values, so a null name or null roles throws
    // NullPointerException.
    nameToRoles.put( name, roles );
  }

  
  public String[] getRoles( String name )
  {
    return (String[])nameToRoles.get( name );
  }


  public boolean isUserInRole( String name, String[] requiredRoles )
  {
    String[] roles = getRoles( name );
    if( roles == null )
      return false;
    // True when any of the user's roles equals any required role. For example, roles {admin,user}
    // with required {user} gives true.
    for( int a=0; a<roles.length; a++ )
      for( int b=0; b<requiredRoles.length; b++ )
        if( roles[a].equals(requiredRoles[b] ))
          return true;
    return false;
  }


  public void setCredentials( String name, Object credentials )
  {
    nameToCredentials.put( name, credentials );
  }

  
  public Object getCredentials( String name )
  {
    return nameToCredentials.get( name );
  }
  

  public boolean authenticate( String name, Object credentials )
  {
    // A null credentials argument throws NullPointerException. For an unknown user the stored
    // value is null, so a well-behaved equals returns false.
    return credentials.equals( nameToCredentials.get( name ) );
  }

}
