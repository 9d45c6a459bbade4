/*
 * Selects every attribute of the current node, which must be an Element, and passes them to the
 * next step or into the result.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPath;
import electric.xml.XPathException;

public class AllAttributesNode extends XPathNode
{ 
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    addNextNodes( xpath, ((Element)current).getAttributeObjects(), selected );
  }  
}
