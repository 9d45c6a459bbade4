package electric.xml;

import electric.xml.xpath.HashtableNamespaceContext;
import electric.xml.xpath.XPathNode;
import electric.xml.xpath.XPathNodeFactory;

import java.util.Hashtable;

/**
 * The <code>XPath</code> class represents a precompiled xpath. 
 * An <code>XPath</code> can be used to find particular nodes in an <code>Document</code> or
 * <code>Element</code>. It may use an <code>INamespaceContext</code> to resolve namespace 
 * prefixes found within an xpath string.
 * <br>
 * An xpath is a small compact string that can be used to locate/navigate a part of an xml document. 
 * It is applied to an Element or a Document to return the nodes which satisfy it, as an
 * Elements or Attributes object.
 *
 */
public final class XPath
{
    /**
     * Shared by every thread and never emptied; each distinct trimmed xpath passed to getXPath
     * stays cached for the life of the class. Access is guarded by the static synchronized
     * getXPath.
     */
    private static final Hashtable xpathToNodeList = new Hashtable();
    
    private String xpath;
    private NodeList nodes;
    private INamespaceContext namespaceContext;  
    
    /**
     * Creates a new XPath from an xpath without any namespace context.
     *
     * @exception   electric.xml.XPathException Invalid xpath
     */
    public XPath( String xpath ) throws XPathException
    {
        this( xpath, (INamespaceContext)null );
    }


    /**
     * Creates a new XPath. This also assigns an INamespaceContext to the XPath so
     * that namespace prefixes are resolved.
     *
     * @exception   electric.xml.XPathException Invalid xpath
     */
    public XPath( String xpath, INamespaceContext namespaceContext ) throws XPathException
    {
        // Trimming first means " a/b " and "a/b" parse identically, and toString returns the
        // trimmed form. A null xpath throws NullPointerException here, before parsing.
        this.xpath = xpath.trim();    
        this.nodes = XPathNodeFactory.newNodes( this.xpath );
        this.namespaceContext = namespaceContext;
    }
    
    /**
     * Returns an XPath for the trimmed xpath, reusing parsed nodes from a shared cache.
     *
     * @exception   electric.xml.XPathException Invalid xpath
     */
    public static synchronized XPath getXPath( String xpath ) throws XPathException
    {
        // The cache key is the trimmed string, so xpaths differing only in surrounding whitespace
        // share one parsed NodeList.
        xpath = xpath.trim();
        NodeList nodes = (NodeList)xpathToNodeList.get( xpath );
        
        if ( nodes == null )
        {
            // Parsing happens only on a cache miss. If newNodes throws XPathException, nothing is
            // stored, so a malformed xpath is reparsed and rejected again on each call.
            nodes = XPathNodeFactory.newNodes( xpath );
            xpathToNodeList.put( xpath, nodes );
        }   
        
        // Every caller gets a new XPath that shares the cached NodeList. The namespace context is
        // per instance and starts as null, so setting a namespace on one result never affects
        // another.
        return new XPath( xpath, nodes );
    }
    
    /**
     * Skips trimming and parsing; callers must pass an already trimmed xpath and its parsed nodes.
     */
    private XPath( String xpath, NodeList nodes )
    {
        this.xpath = xpath;
        this.nodes = nodes;
    }
    
    /**
     * Returns this XPath as a string, without leading or trailing whitespace.
     */
    final public String toString()
    {
        return xpath;
    }
    
    /**
     * Returns the INamespaceContext of this xpath.
     * 
     * @return an INamespaceContext of this xpath or null if none was set.
     */
    public INamespaceContext getNamespaceContext()
    {
        return namespaceContext;
    }
    
    /**
     * Sets the INamespaceContext of this xpath.
     * 
     * @param namespaceContext INamespaceContext to set. A null will clear the existing one.
     */
    public void setNamespaceContext( INamespaceContext namespaceContext )
    {
        this.namespaceContext = namespaceContext;
    }
        
    /**
     * Internal method: Uses this XPath to find the first attribute within all the matching elements.
     * 
     * @param element the element to search under
     * 
     * @exception electric.xml.XPathException malformed xpath
     */
    Attribute getAttribute( Element element ) throws XPathException
    {
        return getAttributes( element ).first();
    }
    
    /**
     * Internal method: Uses this XPath to find all the attributes under the element.
     * 
     * @param element the element to search under
     * 
     * @exception electric.xml.XPathException malformed xpath
     */
    Attributes getAttributes( Element element ) throws XPathException
    {
        // Matches are gathered into a fresh list on each call, so repeated searches do not
        // accumulate results.
        NodeList nodeList = new NodeList(); 
        ((XPathNode)nodes.first).addNodes( this, element, nodeList );
        return new Attributes( nodeList );
    }
    
    /**
     * Internal method: Uses this XPath to find the first matching element under the parent.
     * 
     * @param parent the parent to search under
     * 
     * @exception electric.xml.XPathException malformed xpath
     */
    Element getElement( Parent parent ) throws XPathException
    {
        return getElements( parent ).first();
    }
    
    /**
     * Internal method: Uses this XPath to find all the elements under the element or document.
     * 
     * @param parent the parent to search under
     * 
     * @exception electric.xml.XPathException malformed xpath
     */
    Elements getElements( Parent parent ) throws XPathException
    {
        NodeList nodeList = new NodeList(); 
        ((XPathNode)nodes.first).addNodes( this, parent, nodeList );
        return new Elements( nodeList );
    }

    /**
     * Sets the namespace for a namespace prefix in the xpath. If this XPath has no 
     * INamespaceContext, one is automatically created. Otherwise the namespace is
     * added to the already set INamespaceContext. This is a synchronized method.
     * 
     * @param prefix the namespace prefix
     * @param namespace the namespace for the prefix
     */
    public synchronized void setNamespace( String prefix, String namespace )
    {
        if ( namespaceContext == null )
        {
            // The context is created lazily, so an XPath that never sets a namespace keeps a null
            // context.
            namespaceContext = new HashtableNamespaceContext();
        }
        
        // When the context came from the constructor or setNamespaceContext, the mapping is added
        // to that same object, so anything else holding it sees the change.
        namespaceContext.setNamespace( prefix, namespace );
    }      

    /**
     * Returns the namespace for a namespace prefix of this, looked up in the INamespaceContext.
     * This is a synchronized method.
     * 
     * @param prefix the namespace prefix
     * @return the namespace for the prefix, or null if there is no namespace context
     */
    public synchronized String getNamespace( String prefix )
    {
        if ( namespaceContext == null )
        {
            // With no context, every prefix resolves to null rather than raising an error.
            return null;
        }
        
        return namespaceContext.getNamespace( prefix );
    }      

}
