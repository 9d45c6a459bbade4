/*
 * Filters the child elements of the current node by their string content, from a bracketed
 * condition ending in "=" or "!=" and a quoted string, optionally after an element name. The
 * constructor parses these once; addNodes tests each child and passes all matches on together.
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

public class TextPredicate extends NameNode
{
  public TextPredicate( String name ) throws XPathException
  {
    try
    {
      int i = name.indexOf('[');
      if ( i > 0 )
        setName( name.substring( 0, i ) );
      
      // The first '=' anywhere is used; the text between '[' and '=' is not checked.
      int equal = name.indexOf( '=' );
      if ( equal == -1 )
        throw new XPathException( "missing = in " + name );
        
      // A '!' just before '=' selects the negated test.
      if ( name.charAt(equal-1) == '!' )
        not = true;
      
      Lex lex = new Lex( name.substring( equal+1 ) );
                      
      lex.skipWhitespace();
      // The text must start with a single or double quote, and the same character ends it.
      int quote = lex.read();
      
      if ( quote == '"' )
        text = lex.readToPattern( "\"", 66 );
      else if ( quote == '\'' )
        text = lex.readToPattern( "'", 66 );
      else
        throw new XPathException( "missing quote at start of text value" );
        
      // The closing ']' must follow the quoted text.
      lex.readChar( ']' );
    }
    catch (IOException e)
    {
      // IOException from Lex is rethrown as XPathException.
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
      String string = element.getString();
      
      // Children whose string is null are skipped in both modes. With "!=" and text "a", a child
      // reading "b" is kept and one reading "a" is skipped.
      if (string == null || (not ? text.equals( string ) : !text.equals( string )))
        continue;
          
      if ( name == null )
        found.append( new Selection(element) );
      else if ( element.hasName( getNamespace( xpath, element ), name ))
        found.append( new Selection(element) );
    }
    
    addNextNodes( xpath, new Nodes(found), selected );
  }
  
  private String text;
  private boolean not;
}
