/*
 * Holds one publisher's name and password, fixed at construction, along with three lists of owned
 * keys. Each add method checks contains before appending, so a list never holds the same key
 * twice, and each has method answers membership from that list.
 */
package electric.uddi.admin;

import java.util.Vector;

/**
 * A publisher account of a registry: the name and password it logs in with, and the keys of
 * the businesses, tModels and publisher assertions it owns.
 */
public final class User
{
	private String name;
	private String password;
	/**
	 * Vector's contains and removeElement compare with equals, so keys match by string value
	 * rather than by identity.
	 */
	private Vector businessKeys = new Vector();
	private Vector tModelKeys = new Vector();
	private Vector assertionKeys = new Vector();

	public User( String name, String password )
	{
		this.name = name;
		this.password = password;
	}

	public String toString()
	{
		// Only the name is shown; the password is left out.
		return "User( " + name + " )";
	}

	public String getName()
	{
		return name;
	}

	public String getPassword()
	{
		return password;
	}

	public void addBusinessKey( String businessKey )
	{
		// Adding a key that is already held leaves the list unchanged, so two calls with "k1"
		// store it once.
		if ( !businessKeys.contains( businessKey ) )
			businessKeys.addElement( businessKey );
	}

	public void removeBusinessKey( String businessKey )
	{
		// removeElement drops the first equal entry and does nothing if the key is absent; because
		// adds never duplicate, one call removes the key completely.
		businessKeys.removeElement( businessKey );
	}

	public boolean hasBusinessKey( String businessKey )
	{
		return businessKeys.contains( businessKey );
	}

	public void addTModelKey( String tModelKey )
	{
		if ( !tModelKeys.contains( tModelKey ) )
			tModelKeys.addElement( tModelKey );
	}

	public boolean hasTModelKey( String tModelKey )
	{
		return tModelKeys.contains( tModelKey );
	}

	public void addAssertionKey( String assertionKey )
	{
		if ( !assertionKeys.contains( assertionKey ) )
			assertionKeys.addElement( assertionKey );
	}

	public void removeAssertionKey( String assertionKey )
	{
		assertionKeys.removeElement( assertionKey );
	}

	public boolean hasAssertionKey( String assertionKey )
	{
		return assertionKeys.contains( assertionKey );
	}
}
