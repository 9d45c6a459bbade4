/*
 * Selects one child element by position, from a step such as "item[2]" or "[2]", optionally
 * restricted to children with a given name.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPath;
import electric.xml.XPathException;

public class IndexPredicate extends NameNode
{
  public IndexPredicate( String name ) throws XPathException
  {
    int open = name.indexOf('[');
    if ( open > 0 )
      setName( name.substring( 0, open ) );

    int close = name.indexOf( ']' );
    if ( close == -1 )
      throw new XPathException( "missing ] in " + name );

    // A non-numeric index makes Integer.parseInt throw NumberFormatException, which is not
    // converted to XPathException.
    index = Integer.parseInt( name.substring(open+1,close) );
  }

  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    if ( name == null )
    {
      // With no name, getElementAt does the lookup; a null result selects nothing.
      addNextNodes( xpath, ((Parent)current).getElementAt(index), selected );
      return;
    }
    
    // Counting is 1-based: "b[2]" over children a, b, a, b picks the fourth child, and an index
    // below 1 never matches.
    int i=0;
    Elements e = ((Parent)current).getElements();
    while ( e.hasMoreElements() )
    {
      Element element = e.next();

      // The prefix is resolved against the candidate element.
      if ( element.hasName( getNamespace( xpath, element ), name ))
      {
        i++;
        if (i==index)
        {
          addNextNodes( xpath, element, selected );
          return;
        }
      }
    }

    // As in the unnamed case, a missing match selects nothing.
  }
  
  private int index;
}
