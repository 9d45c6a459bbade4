/*
 * Selects child elements by namespace and local name, after splitting an optional prefix from the
 * name and resolving that prefix to a namespace. The predicate and attribute steps extend it to
 * reuse this name parsing and prefix resolution.
 */
package electric.xml.xpath;

import electric.xml.INamespaceContext;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPath;
import electric.xml.XPathException;

public class NameNode extends XPathNode
{
  public NameNode()
  {
  }
  
  public NameNode( String name ) throws XPathException
  {
    setName( name );
  }

  public void setName( String name ) throws XPathException
  {
    // The last colon splits, so "a:b:c" gives prefix "a:b" and name "c"; without a colon, prefix
    // stays null.
    int colon = name.lastIndexOf( ':' );    
    if ( colon != -1 )
    {
      prefix = name.substring( 0, colon );
      this.name = name.substring( colon+1 );
    }
    else
      this.name = name;
  }

  public String getNamespace( XPath xpath, Node current ) throws XPathException
  {
    // With no prefix, lookups get a null namespace.
    if ( prefix == null )
      return null;
    
    INamespaceContext context = xpath.getNamespaceContext();
    String namespace = null;
    // A namespace context set on the XPath takes precedence over declarations in scope at the
    // current node.
    if ( context != null )
      namespace = context.getNamespace( prefix );
    else
      namespace = ((Parent)current).getNamespace( prefix );
    
    // An unresolvable prefix fails the whole evaluation instead of selecting nothing.
    if ( namespace == null )
      throw new XPathException( "cannot resolve " + xpath + ", no namespace for prefix " + prefix );

    return namespace;
  }

  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    addNextNodes( xpath, ((Parent)current).getElements( getNamespace( xpath, current ), name ), selected );
  }

  protected String prefix;
  protected String name;
}
