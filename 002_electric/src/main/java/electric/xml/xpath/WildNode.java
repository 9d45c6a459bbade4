/*
 * Implements "//", applying the following step at the current node and then at every descendant
 * element, depth first, so matches at any depth are collected.
 */
package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPath;
import electric.xml.XPathException;

public class WildNode extends XPathNode
{
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    // "//" must be followed by another step, or evaluation fails.
    XPathNode node = next();
    if ( node == null )
      throw new XPathException( "// cannot be at the end of an XPath expression" );
    
    node.addNodes( xpath, current, selected );
    
    // repeat the search on every descendant element
    Elements e = ((Parent)current).getElements();
    while ( e.hasMoreElements() )
    {
      // Each child re-enters this method, so the next step runs once per element in the subtree
      // and recursion depth follows tree depth.
      addNodes( xpath, e.next(), selected );
    }
  }
}
