package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Selection;
import electric.xml.XPath;
import electric.xml.XPathException;

public abstract class XPathNode extends Node
{  
  /**
   * Steps are chained as sibling nodes; this returns null on the last step and assumes every
   * sibling is an XPathNode.
   */
  XPathNode next()
  {  
    return (XPathNode) getNextSiblingNode();
  }
  
  /**
   * Adds nodes to the list of selected nodes.
   * @param xpath the xpath that is being evaluated
   * @param current the node to search from
   * @param selected the list of selected nodes
   * @throws XPathException if an error occurs selecting nodes
   */
  public abstract void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException;
  
  /**
   * Add the selected node(s) if this is the end of the list of XPath nodes. If there is another, evaluate it on the 
   * given node
   */
  void addNextNodes( XPath xpath, Node node, NodeList selected ) throws XPathException
  {
    // A null node, such as a missing attribute or parent, adds nothing rather than failing.
    if ( node == null )
      return;
    
    XPathNode xpathNode = next();
    if (xpathNode == null)
      selected.append( new Selection(node) );
    else
      xpathNode.addNodes( xpath, node, selected );
  }

  void addNextNodes( XPath xpath, Nodes nodes, NodeList selected ) throws XPathException
  {
    // On the last step each node is selected. Otherwise the next step runs once per node, in
    // order.
    XPathNode xpathNode = next();
    if ( xpathNode == null )
    {
      while ( nodes.hasMoreElements() )
      {
        selected.append( new Selection(nodes.nextNode()) );
      }

      return;
    }
    
    while ( nodes.hasMoreElements() )
    {
      xpathNode.addNodes( xpath, nodes.nextNode(), selected );
    }
  }
}
