/*
 * Moves from the current node, which must be a Child, to its document and continues there; a null
 * document selects nothing.
 */
package electric.xml.xpath;

import electric.xml.Child;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPath;
import electric.xml.XPathException;

public class RootNode extends XPathNode
{
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    addNextNodes( xpath, ((Child)current).getDocument(), selected );
  }
}
