/*
 * Filters the child elements of the current node by one attribute, from a step such as
 * "item[@id='3']", "item[@id!='3']" or "item[@id]". The constructor parses the name, attribute
 * key, optional quoted value and negation once; addNodes then checks each child against them and
 * passes all matches on together.
 */
package electric.xml.xpath;

import electric.util.Lex;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.Selection;
import electric.xml.XPath;
import electric.xml.XPathException;

import java.io.IOException;

public class AttributePredicate extends NameNode
{
  public AttributePredicate( String name ) throws XPathException
  {
    try
    {
      int i = name.indexOf('[');
      // When '[' is the first character, no name is set, so children of any name are tested.
      if ( i > 0 )
        setName( name.substring( 0, i ) );
      
      // skip the '[' and the character that follows it
      i += 2;
      // Trace for "item[@id='3']": '[' is at 4, so i becomes 6 and '=' is found at 8, giving key
      // "id".
      int equal = name.indexOf( '=', i );
      if ( equal == -1 )
      {
        int j = name.indexOf( ']', i );
        if ( j == -1 )
          throw new XPathException( "missing ] in " + name );
        
        key = name.substring(i,j).trim();
      }
      else      
      {
        // For "!=" the '!' sits just before '=', so it is cut from the key and sets negation.
        if ( name.charAt(equal-1) == '!' )
        {
          not = true;
          key = name.substring(i,equal-1).trim();
        }
        else
          key = name.substring(i,equal).trim();
        
        Lex lex = new Lex( name.substring( equal+1 ) );
                      
        lex.skipWhitespace();
        // The value must start with a single or double quote, and the same character ends it.
        int quote = lex.read();
        
        if ( quote == '"' )
          value = lex.readToPattern( "\"", 66 );
        else if ( quote == '\'' )
          value = lex.readToPattern( "'", 66 );
        else
          throw new XPathException( "missing quote at start of attribute value" );
        
        // The closing ']' must follow the quoted value, or Lex fails here.
        lex.readChar( ']' );
      }
    }
    catch (IOException e)
    {
      // IOException from Lex is rethrown as XPathException, so callers handle one exception type.
      throw new XPathException( e.toString() );
    }
  }
  
  public void addNodes( XPath xpath, Node current, NodeList selected ) throws XPathException
  {
    NodeList found = new NodeList();
    Elements e = ((Parent)current).getElements();
    while ( e.hasMoreElements() )
    {
      Element element = e.next();      
      // The attribute is looked up by key alone, with no namespace.
      String attribute = element.getAttributeValue( key );
      
      // With no value, children lacking the attribute are skipped. With a value, equal values are
      // skipped under "!=" and unequal values are skipped otherwise.
      if (value == null ? attribute == null : not ? value.equals( attribute ) : !value.equals( attribute ))
        continue;
          
      if ( name == null )
        found.append( new Selection(element) );
      else if ( element.hasName( getNamespace( xpath, current ), name ))
        found.append( new Selection(element) );
    }
    
    // Matches keep the order getElements yields them in.
    addNextNodes( xpath, new Nodes(found), selected );
  }
  
  private String key;
  /**
   * Null means the predicate only tests whether the attribute exists.
   */
  private String value;
  private boolean not;
}
