package electric.security.acl;

import electric.security.IRealm;
import electric.security.basic.BasicPrincipal;
import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.ProductUtils;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Access Control List (ACL) contains the name, password and roles
 * for the system's Users.  The elements included in the acl are as follows:
 *
 *	acls		top level element
 *		user +		zero of more user definitions
 *			name		username
 *			password	user password
 *			role		user role
 *
 * Example:
 *  <blockquote><pre>
 *  &lt;acls&gt;
 *  	&lt;user&gt;
 * 			&lt;name&gt;ariel&lt;/name&gt;
 * 			&lt;password&gt;theAlgae&lt;/password&gt;
 * 			&lt;role&gt;princess&lt;/role&gt;
 * 		&lt;/user&gt;
 *	  &lt;/acls&gt;
 *	</pre></blockquote>
 *
 * @see		electric.security.IRealm
 * @see		electric.security.acl.ACLMonitor
 *
 */

public class ACLRealm implements IRealm
{

  private final static long SECURITY_EVENT = Log.getCode( "SECURITY" );

	//name of realm
	private String name;

	//principals found in realm
	private Hashtable nameToPrincipal = new Hashtable();

	//user credentials (currently just names and passwords)
	private Hashtable nameToCredentials = new Hashtable();
	
	//maps user name to roles found in realm
	private Hashtable nameToRoles = new Hashtable();

	//acl xml file
	private String filename;

  
/**
 * Constructor for ACLRealm.  The specified realm name is used to identify
 * the acl file.  The acl is located in security/+name+.xml.
 *
 * @param name name of acl
 */
  public ACLRealm( String name ) throws IOException, ParseException
	{
		// With no explicit path, the realm "x" is read from the relative path "security/x.xml".
		this( name, "security/"+name+".xml" );
  }

/**
 * Constructor for ACLRealm.  The specified acl identifes the location
 * of the acl.
 *
 * @param path location of acl xml file
 * @param name name of acl.
 */
  public ACLRealm( String name, String path ) throws IOException, ParseException
	{
    // The filename must be set before read(), because read() and the monitor both use it. The file
    // is read before monitoring starts, so a parse or IO failure aborts construction and no
    // monitor is created.
    filename = Paths.normalizePath(path);
		this.name = name;
	  read();
    
    possiblyMonitor();
  }

/**
 * Returns the name of the acl
 *
 * @return name of acl
 */
  public String getName()
	{
    return name;
  }

/**
 * Filename of the xml acl
 *
 * @return Filename of the xml acl
 */
  String getFilename()
	{
    return filename;
  }


/**
 * Adds a new user and their associated roles to the ACL.
 *
 * @param name user name
 * @param credentials user credentials
 * @param roles users roles
 */
  public void addUser( String name, Object credentials, String[] roles ) throws IOException
  {
    addPrincipal( name, credentials, roles );
    save();
  }

/**
 * @return the principals of the realm
 */
  public Enumeration getPrincipals()
	{
    return nameToPrincipal.elements();
  }


/**
 * Inherited from IRealm
 *
 * @param name user name
 * @return principal of the user
 */
  public Principal getPrincipal( String name )
	{
    return (Principal)nameToPrincipal.get( name );
  }

/**
 * Adds a user and their credentials to the ACLRealm.
 *
 * @param name user name
 * @param credentials user credentials
 * @param roles user roles
 */
	void addPrincipal( String name, Object credentials, String[] roles )
  {
    // The principal is always replaced. Null credentials or roles leave any earlier entry in
    // place, since Hashtable rejects null values.
    nameToPrincipal.put( name, new BasicPrincipal( name ) );
    if( credentials != null )
    	nameToCredentials.put( name, credentials );
    if( roles != null )
    	nameToRoles.put( name, roles );
	}


/**
 * Inherited from IRealm
 *
 * @param name user name
 * @return user roles
 */
	public String[] getRoles( String name )
	{
    return (String[])nameToRoles.get( name );
	}


/**
 * Inherited from IRealm
 *
 * @param name user name
 * @param requiredRoles roles required
 * @return true if the user has one of the required roles
 */
	public boolean isUserInRole( String name, String[] requiredRoles )
  {
    String[] roles = getRoles( name );
    if( roles == null )
      return false;
    // One match among the required roles is enough. An empty requiredRoles array always gives
    // false.
    for( int a=0; a<roles.length; a++ )
      for( int b=0; b<requiredRoles.length; b++ )
        if( roles[a].equals(requiredRoles[b] ))
          return true;
    return false;
  }

/**
 * Returns the credentials associated with the specified user.
 *
 * @param name user name
 * @return user's credentials
 */
	Object getCredentials( String name )
	{
    return nameToCredentials.get( name );
	}
    
/**
 * Inherited from IRealm
 *
 * @param name user name
 * @param credentials user credentials
 * @return true if the credentials match the user's
 */
  public boolean authenticate( String name, Object credentials )
	{
    // Null credentials throw NullPointerException. For an unknown user, the stored value is null,
    // so equals returns false.
    return credentials.equals( nameToCredentials.get( name ) );
  }

/**
 * (re)reads the acl xml file
 */
	private void read() throws ParseException, IOException
	{
    //add all users in acl to realm
    Document document = null;
    try
    {
      document = new Document( new File( filename ) );
    }
    catch( SecurityException exception )
    {
      //in cases where the security manager prevents us from loading via file:<filename> try again using
      //file:/<filename>
    	document = new Document( ClassLoaders.loadResource("file:/"+filename) );
    }

    for( Elements users=document.getRoot().getElements(); users.hasMoreElements(); )
    {
			Parent parent = users.next();
			Elements elements = parent.getElements("role");
			// Roles are collected before the name and password check. A user element lacking
			// either one is only logged and then skipped.
			String[] roles = new String[0];
			while( elements.hasMoreElements() )
				roles = (String[])ArrayUtil.addElement( roles, elements.next().getString() );
      // Passwords are stored as Strings, so authenticate succeeds only for String credentials that
      // are equal to them.
      if( parent.hasElement("name") && parent.hasElement("password") )
				addPrincipal( parent.getElement("name").getString(), parent.getElement("password").getString(), roles );
			else
      	if( Log.isLogging(SECURITY_EVENT) )
	      	Log.log( SECURITY_EVENT, "user element invalid "+parent );
    }
  }

/**
 * builds the xml form of the acl and writes it to the acl xml file
 */
  private void write() throws IOException
	{
		Document document = new Document();
		document.setRoot( "acls" );
		// Only users with credentials are written, because the loop walks the credentials keys. A
		// user with roles but no credentials is dropped from the file.
		Enumeration enumeration = nameToCredentials.keys();
		while( enumeration.hasMoreElements() )
		{
			String user = (String)enumeration.nextElement();
			Object credentials = nameToCredentials.get( user );
			String[] roles = (String[])nameToRoles.get( user );
			Parent parent = document.getRoot().addElement("user");
			parent.addElement("name").setText( user );
			if( credentials != null )
				parent.addElement("password").setText( credentials.toString() );
			if( roles != null )
				for( int i=0; i<roles.length; i++ )
					parent.addElement("role").addText( roles[i] );
		}

		document.write( new File( filename ) );
	}


/**
 * clear all information associated with the acl
 */
	void clear()
	{
    nameToCredentials.clear();
    nameToPrincipal.clear();
		nameToRoles.clear();
	}


/**
 * synchronize with the acl file
 */
  public void sync() throws IOException, ParseException
	{
    synchronized( this )
		{
		  // The map is cleared before the file is read again, so users removed from the file also
		  // leave memory. Both steps run under the same lock as save().
		  clear();
      read();
    }
	}

/**
 * builds the xml form of the in memory acl and saves it to the acl xml file
 */
  public void save() throws IOException
  {
    synchronized( this )
    {
      write();
    }
  }



/**
 * monitors the acl file when hot deployment is enabled in the product configuration
 */
  public void possiblyMonitor()
  {
    try
    {
      Element config = ProductUtils.getConfigDocument().getRoot();
      // Monitoring starts only when hotDeploy exists and is true. Any failure is ignored, and the
      // realm then works without monitoring.
      if( config.hasElement("hotDeploy") && config.getBoolean("hotDeploy") )
        monitor();
    }
    catch( Throwable throwable )
    {
    }
  }

/**
 * monitors the acl file for changes.
 *
 * @see	electric.security.acl.ACLMonitor
 */
	public void monitor()
	{
	  new ACLMonitor( this, filename );
	}
}
