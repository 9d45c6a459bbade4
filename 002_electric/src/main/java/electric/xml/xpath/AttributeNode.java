/*
 * Selects one named attribute of the current Element, from a step written as "@name" or
 * "@prefix:name", with any prefix resolved through NameNode.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPath;
import electric.xml.XPathException;

public class AttributeNode extends NameNode
{
  public AttributeNode( String name )
  {  
   // drop the leading '@'
   setName( name.substring(1) );
  }
  
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    // If the lookup returns null, addNextNodes returns at once, so the step selects nothing.
    addNextNodes( xpath, ((Element)current).getAttributeObject( getNamespace( xpath, current ), name ), selected );
  }
}
