package electric.registry.compound;

import electric.directory.DirectoryException;
import electric.directory.IContainer;
import electric.directory.IDirectory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A folder of the registry. It maps names to the services published in it and to its
 * sub folders, which are CompoundRegistry instances too.
 */

public final class CompoundRegistry implements IDirectory, IContainer
{
	// name -> service or sub folder
	private final Hashtable entries = new Hashtable();

	public String toString()
	{
		return "CompoundRegistry( " + entries.size() + " entries )";
	}

	/**
	 * @return the names of the entries, as a snapshot that later changes do not affect
	 */
	public synchronized Enumeration keys()
	{
		// Copied under the lock, so callers can walk the names while other threads put or remove
		// entries.
		Vector keys = new Vector();

		for ( Enumeration e = entries.keys(); e.hasMoreElements(); )
			keys.addElement( e.nextElement() );

		return keys.elements();
	}

	/**
	 * @return the entry with the name, or null if there is none
	 */
	public synchronized Object get( String name )
	{
		return entries.get( name );
	}

	/**
	 * replaces any entry with the same name
	 */
	public synchronized void put( String name, Object entry )
	{
		entries.put( name, entry );
	}

	/**
	 * @return the removed entry, or null if there was none
	 */
	public synchronized Object remove( String name )
	{
		return entries.remove( name );
	}

	/**
	 * Searches this folder and the containers in it.
	 *
	 * @return the path of the object relative to this folder, such as "math/adder",
	 * or null if it is not here
	 */
	public synchronized String getPath( Object object ) throws DirectoryException
	{
		// The search is depth first in hash order. If the object is under two names, either path
		// may come back.
		for ( Enumeration e = entries.keys(); e.hasMoreElements(); )
		{
			String name = (String) e.nextElement();
			Object entry = entries.get( name );

			// Matching is by identity, not equals, so an equal but distinct object is not found.
			if ( entry == object )
				return name;

			if ( entry instanceof IContainer )
			{
				// An empty path from a container stands for the container itself, so only its name
				// is used.
				String path = ((IContainer) entry).getPath( object );

				if ( path != null )
					return path.length() == 0 ? name : name + "/" + path;
			}
		}

		return null;
	}
}
