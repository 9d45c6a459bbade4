package electric.xml.io.encoded;

import electric.xml.Element;
import electric.xml.Elements;

import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * The ids of the multi-reference objects of one encoded document. The writer gives each object
 * an id, telling objects apart by identity, not by equals; the reader keeps the value read for
 * each id and finds the element of an id that is referred to before it is read.
 */
final class Ids
{
	// where the multi-reference objects go (null to write them inline), or where they are found
	Element root;

	// id -> Value read for it, shared by the readers of one document
	Hashtable values = new Hashtable();

	/**
	 * Keyed by identity, so two distinct objects that are equal still get separate ids, and an
	 * object whose equals or hashCode changes still finds its id.
	 */
	private IdentityHashMap ids = new IdentityHashMap();
	private int count;
	private Hashtable elements;

	Ids( Element root )
	{
		this.root = root;
	}

	/**
	 * Returns the id of the object, or null if it has none yet.
	 */
	Object getId( Object object )
	{
		return ids.get( object );
	}

	/**
	 * Gives the object the next number as its id; the writer prefixes it with "id".
	 */
	Object newId( Object object )
	{
		// Ids count up from 1 for the document. A second call for the same object gives it a new
		// number and replaces its old entry.
		String id = String.valueOf( ++count );
		ids.put( object, id );
		return id;
	}

	void addId( Object object, String id )
	{
		ids.put( object, id );
	}

	/**
	 * Returns the element under the root that has the id, or null. The elements are indexed
	 * on the first call.
	 */
	synchronized Element getElement( String id )
	{
		// The index is built once, on the first call. Elements added under the root after that are
		// not found.
		if ( elements == null )
		{
			elements = new Hashtable();
			index( root );
		}

		return (Element)elements.get( id );
	}

	private void index( Element element )
	{
		String id = element.getAttributeValue( "id" );
		// The first element with an id, in document order, keeps it. A later element with the same
		// id is ignored.
		if ( id != null && elements.get( id ) == null )
			elements.put( id, element );

		for ( Elements children = element.getElements(); children.hasMoreElements(); )
			index( children.next() );
	}
}
