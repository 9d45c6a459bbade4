/*
 * Selects every child element of the current node, which must be a Parent, and passes each to the
 * next step or into the result.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPath;
import electric.xml.XPathException;

public class AllNode extends XPathNode
{ 
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    addNextNodes( xpath, ((Parent)current).getElements(), selected );
  }  
}
