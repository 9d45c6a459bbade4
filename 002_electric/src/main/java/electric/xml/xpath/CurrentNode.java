/*
 * Implements ".", passing the current node unchanged to the next step, or selecting it if this is
 * the last step.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPath;
import electric.xml.XPathException;

public class CurrentNode extends XPathNode
{
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    addNextNodes( xpath, current, selected );
  }
}
