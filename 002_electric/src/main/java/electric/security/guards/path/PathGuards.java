/*
 * Keeps guards per exact path in a Hashtable of Vectors; a path's vector is created by its first
 * addGuard. Lookups enumerate that vector, or a shared empty enumeration.
 */
package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the guards of each path in memory.
 */

public class PathGuards implements IPathGuards
{

	private static final Enumeration NO_GUARDS = new Vector().elements();

	//maps path to a vector of guards
	private Hashtable pathToGuards = new Hashtable();


	public PathGuards()
	{
	}


	public Enumeration getGuards( String path )
	{
		Vector guards = (Vector)pathToGuards.get( path );
		// The shared empty enumeration can be handed to every caller because it has no elements to
		// advance past.
		return guards == null ? NO_GUARDS : guards.elements();
	}


	public boolean isEmpty()
	{
		return pathToGuards.isEmpty();
	}


	public synchronized void addGuard( String path, IGuard guard )
	{
		Vector guards = (Vector)pathToGuards.get( path );
		if( guards == null )
			pathToGuards.put( path, guards = new Vector() );
		// Guards are appended in the order added, and adding the same guard twice keeps both
		// copies.
		guards.addElement( guard );
	}

}
