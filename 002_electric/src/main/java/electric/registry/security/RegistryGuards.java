package electric.registry.security;

import electric.security.IGuard;
import electric.security.guards.path.IPathGuards;
import electric.security.guards.path.PathGuards;
import electric.util.Strings;

import java.util.Enumeration;

/**
 * The guards of the services in the registry. A server that exposes the registry from a
 * root folder passes its request paths in, and they are looked up as registry paths under
 * that root, so a guard on a service protects it on every server that exposes it.
 */

public final class RegistryGuards implements IPathGuards
{
	// registry path -> guards, shared by all servers
	private static final PathGuards guards = new PathGuards();

	private final String root;

	/**
	 * @param root the registry folder that the server exposes, null for "/"
	 */
	public RegistryGuards( String root )
	{
		// A null root means the whole registry.
		this.root = Strings.splice( "/", (root == null) ? "/" : root );
	}

	public String toString()
	{
		return "RegistryGuards( root=" + root + " )";
	}

	public Enumeration getGuards( String path )
	{
		// Request paths are joined to the root before lookup. Servers with different roots
		// therefore meet at the same registry path in the shared table.
		return guards.getGuards( Strings.splice( root, path ) );
	}

	public boolean isEmpty()
	{
		// True only if no server has added a guard, not just this root.
		return guards.isEmpty();
	}

	public void addGuard( String path, IGuard guard )
	{
		guards.addGuard( Strings.splice( root, path ), guard );
	}
}
