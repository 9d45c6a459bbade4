/*
 * Turns XML text from a reader, stream, file, byte array or URL into SAX events on the registered
 * ContentHandler, reading it through one Lex tokenizer held in a field. Every public parse
 * overload funnels into parse(Reader, int), which builds the tokenizer and runs the top-level
 * loop. That loop looks ahead two characters to dispatch to comment, DOCTYPE, XML-declaration,
 * processing-instruction or element parsing. parseElement and parseChildren recurse through nested
 * elements, passing a SAXScope chain so namespace prefixes declared on a tag resolve for that tag
 * and its descendants. Comments, DTD declarations and the XML declaration are consumed without
 * producing events.
 */
package electric.xml.sax;

import electric.util.Lex;
import electric.util.Strings;
import electric.util.io.FastBufferedReader;
import electric.util.io.FastReader;
import electric.util.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Simple SAX reader built on a Lex tokenizer. DTD declarations are skipped.
 */

public class SAXParser implements XMLReader, Locator
{
  /**
   * Bit flag for the options argument of parse(Reader, int); when set, whitespace between child
   * constructs is reported through ignorableWhitespace instead of characters.
   */
  public static int IGNORE_WHITESPACE = 0x0001;
  
  private static final String COMMENT_START       = "<!--";
  private static final String COMMENT_STOP        = "-->";
  private static final String DOCTYPE_START       = "<!DOCTYPE";
  private static final String DOCTYPE_STOP        = ">";
  /**
   * The trailing space keeps names such as <?xml-stylesheet from matching, so those go to
   * parseInstruction and reach the handler.
   */
  private static final String XMLDECL_START       = "<?xml ";
  private static final String XMLDECL_STOP        = "?>";
  private static final String INSTRUCTION_START   = "<?";
  private static final String INSTRUCTION_STOP    = "?>";
  private static final String CDATA_START         = "<![CDATA[";
  private static final String CDATA_STOP          = "]]>";
  private static final String ATTLIST_START       = "<!ATTLIST";
  private static final String ATTLIST_STOP        = ">";
  private static final String ELEMENTDECL_START   = "<!ELEMENT";
  private static final String ELEMENTDECL_STOP    = ">";
  private static final String ENTITYDECL_START    = "<!ENTITY";
  private static final String ENTITYDECL_STOP     = ">";
  private static final String NOTATIONDECL_START  = "<!NOTATION";
  private static final String NOTATIONDECL_STOP   = ">";
  private static final String SYSTEM              = "SYSTEM";
  private static final String PUBLIC              = "PUBLIC";

  /**
   * One instance shared by every parser as the default content, DTD and error handler, so the
   * handler fields are never null and calls on them need no checks.
   */
  private static final SAXSink sink = new SAXSink();
  /**
   * Handed to startElement for every tag without attributes, so all such tags receive this same
   * object.
   */
  private static final AttributesImpl EMPTY_ATTRIBUTES = new AttributesImpl();
  
  /**
   * Replaced at the start of each parse; every parse helper and getLineNumber read from it, so it
   * is state shared across the whole parse.
   */
  private Lex lex;
  
  private EntityResolver  entityResolver;
  private ContentHandler  contentHandler = sink;
  private DTDHandler      dtdHandler     = sink;
  private ErrorHandler    errorHandler   = sink;
  
  /**
   * Set from the options of each parse; the public parse(Reader) passes 0, which leaves it false.
   */
  private boolean ignoreWhitespace;

/**
 * No feature names are recognized; every name reads as false.
 */
public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException
{
  return false;
}

/**
 * Any feature name and value is accepted and ignored.
 */
public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException
{
  return;
}

/**
 * Any property is accepted and ignored, and getProperty below answers null for every name.
 */
public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException
{
  return;
}

public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException
{
  return null;
}

public ContentHandler getContentHandler()
{
  return contentHandler;
}

public void setContentHandler(ContentHandler handler)
{
  // Null restores the shared sink rather than storing null.
  if ( handler == null )
    contentHandler = sink;
  else
    contentHandler = handler;
}

public DTDHandler getDTDHandler()
{
  return dtdHandler;
}

public void setDTDHandler(DTDHandler handler)
{
  if ( handler == null )
    dtdHandler = sink;
  else
    dtdHandler = handler;
}

public ErrorHandler getErrorHandler()
{
  return errorHandler;
}

public void setErrorHandler(ErrorHandler handler)
{
  if ( handler == null )
    errorHandler = sink;
  else
    errorHandler = handler;
}

public void setEntityResolver(EntityResolver resolver)
{
  entityResolver = resolver;
}

public EntityResolver getEntityResolver()
{
  return entityResolver;
}

/**
 * Sources are tried in order: the character stream, then the byte stream, then the system id
 * opened as a URL; only the first one found is read.
 */
public void parse(InputSource source) throws IOException, SAXException
{
  Reader reader = source.getCharacterStream();
  if ( reader != null )
  {
    parse( reader );
    return;
  }
  InputStream stream = source.getByteStream();
  if ( stream != null )
  {
    parse( stream );
    return;
  }
  URL url = new URL( source.getSystemId() );
  parse( url.openStream() );
}

/**
 * The string becomes a system id, so it must be a URL form such as file:..., not a bare path.
 */
public void parse(String file) throws IOException, SAXException
{
  parse( new InputSource( file ) );
}

public void parse(byte text[]) throws IOException, SAXException
{
  // The bytes are turned into a string first and parsed from memory.
  parse( new FastReader( Strings.toString( text ) ) );
}	

public void parse(InputStream input) throws IOException, SAXException
{
  parse( new FastBufferedReader( Streams.getReader( input ) ) );
}

public void parse(File file) throws IOException, SAXException
{
  parse( new FastBufferedReader( Streams.getReader( file ) ) );
}

public void parse(Reader reader) throws IOException, SAXException
{
  parse( reader, 0 );
}

/**
 * The reader is closed when parsing ends, whether it finishes or throws; an IOException from close
 * is swallowed so it cannot replace the parse result.
 */
private void parse(Reader reader, int options) throws IOException, SAXException
{
  ignoreWhitespace = (options & IGNORE_WHITESPACE) != 0;
  // A fresh tokenizer for every parse, configured with the markup characters <>=/:, so no position
  // from an earlier document carries over.
  lex = new Lex( reader, "<>=/:", 1 );
  try
	{
	  parse();
	}
	finally
	{
		try {reader.close();} catch ( IOException e ) {}
	}
}

/**
 * Emits startDocument, then handles top-level constructs until end of input, then endDocument.
 */
private void parse() throws IOException, SAXException
{
  contentHandler.setDocumentLocator( this );
  contentHandler.startDocument();
  int elementCount = 0;
  for( ;;)
  {
    lex.skipWhitespace();											// whitespace outside the root is not character data
    // Marking, two peekReads and reset look ahead two characters without consuming them, so
    // whichever helper is chosen starts at the '<'.
    lex.mark( 2 );
    int one = lex.peekRead();
    int two = lex.peekRead();
    lex.reset();
    if ( one == -1 )
    {
      // End of input requires exactly one root: an empty document (count 0) or two roots (count 2)
      // both throw before endDocument.
      if ( elementCount != 1 )
        throw new SAXException( "the document does not have exactly one root" );
      lex.skipWhitespace();
      if ( lex.read() != -1 )
        throw new SAXException( "extra stuff at the end" );
      contentHandler.endDocument();
      return;
    }
    else if ( two == '!' && lex.peekString( COMMENT_START ) )
    {
      parseComment();
    }
    else if ( two == '!' && lex.peekString( DOCTYPE_START ) )
    {
      parseDocType();
    }
    else if ( two == '?' && lex.peekString( XMLDECL_START ) )
    {
      parseXMLDecl();
    }
    else if ( two == '?' )
    {
      parseInstruction();
    }
    else
    {
    	// Anything not matched above is taken as an element, so stray top-level text also lands
    	// here and counts toward the root total.
    	parseElement( null );
    	++elementCount;
    }
  }
}

private void parseComment() throws IOException
{
  lex.skip( COMMENT_START.length() );
  // The comment body is read and dropped; no event is sent.
  lex.readToPattern( COMMENT_STOP, 2 );
}

private void parseText(StringBuffer buf) throws IOException, SAXException
{
  // buf holds whitespace parseChildren already consumed; it is prepended so everything goes out in
  // one characters call, e.g. buffer "  " and text "hi" give "  hi".
  String text = lex.readToPattern( "<", 72 );
  if ( buf != null )
    text = buf.append( text ).toString();
  char chars[] = text.toCharArray();
  contentHandler.characters( chars, 0, chars.length );
}

private void parseCData() throws IOException, SAXException
{
  lex.skip( CDATA_START.length() );
  String cdata = lex.readToPattern( CDATA_STOP, 6 );
  // The returned text still ends with ]]>, so its last three characters are cut; CDATA content is
  // then reported as ordinary characters.
  char chars[] = cdata.substring( 0, cdata.length() - CDATA_STOP.length() ).toCharArray();
  contentHandler.characters( chars, 0, chars.length );
}

private void parseXMLDecl() throws IOException
{
  lex.skip( XMLDECL_START.length() );
  // Version and encoding are read and discarded.
  lex.readToPattern( XMLDECL_STOP, 3 );
}

private void parseInstruction() throws IOException, SAXException
{
  lex.skip( INSTRUCTION_START.length() );
  // The first token is the target; everything after it up to ?> is passed as the data.
  String target = lex.readToken();
  String data = lex.readToPattern( INSTRUCTION_STOP, 3 );
  contentHandler.processingInstruction( target, data );
}

/**
 * Consumes a whole DOCTYPE: the name, an optional SYSTEM id or PUBLIC id pair, an optional [ ... ]
 * internal subset, and finally the closing '>'.
 */
private void parseDocType() throws IOException, SAXException
{
  lex.readChar( '<' );
  lex.readToken( DOCTYPE_START.substring( 1 ) );
  String token = lex.readToDelimiter( "[>" );
  // Reaching [ or > here means no name followed <!DOCTYPE.
  if ( token.equals( "[" ) || token.equals( ">" ) )
    throw new IOException( "DOCTYPE is missing a name" );
  token = lex.readToken();
  if ( token.equals( SYSTEM ) )
  {
    lex.readToDelimiter( "[>", 49 );						// skip the system id
    token = lex.readToDelimiter( "[>" );
  }
  else if ( token.equals( PUBLIC ) )
  {
    // PUBLIC is followed by two ids and SYSTEM by one; after them the next delimiter must be [ or
    // >.
    lex.readToDelimiter( "[>", 49 );						// skip the public id
    lex.readToDelimiter( "[>", 49 );						// skip the system id
    token = lex.readToDelimiter( "[>" );
  }
  if ( token.equals( "[" ) )
  {
    // we have an inline doc type
    for( ;;)
    {
      lex.skipWhitespace();
      // see what's coming up
      int[] lookahead = new int[2];
      // Two characters are peeked so declarations starting <! can be told apart from processing
      // instructions starting <?.
      lex.peek( lookahead );
      if ( lookahead[0] == ']' )
      {
        // we found the ending ']'
        lex.readToken();
        // After the ']' the next token is expected to be the '>' checked at the end of the method.
        token = lex.readToken();
        break;
      }
      if ( lookahead[0] == -1 )
      {
        throw new IOException( "could not find matching ']' in DOCTYPE" );
      }
      // Parameter entity references such as %name; are skipped through the semicolon.
      if ( lookahead[0] == '%' )
      {
        // skip the entity usage
        lex.readToPattern( ";", 6 );
      }
      else if ( lookahead[1] == '!' && lex.peekString( ATTLIST_START ) )
      {
        parseAttlistDecl();
      }
      else if ( lookahead[1] == '!' && lex.peekString( ELEMENTDECL_START ) )
      {
        parseElementDecl();
      }
      else if ( lookahead[1] == '!' && lex.peekString( ENTITYDECL_START ) )
      {
        parseEntityDecl();
      }
      else if ( lookahead[1] == '!' && lex.peekString( NOTATIONDECL_START ) )
      {
        parseNotationDecl();
      }
      else if ( lookahead[1] == '!' && lex.peekString( COMMENT_START ) )
      {
        parseComment();
      }
      else if ( lookahead[1] == '?' )
      {
        // Instructions inside the internal subset still reach the content handler.
        parseInstruction();
      }
      else
      {
        // we found an illegal sequence
        throw new IOException( "illegal entry in DOCTYPE" );
      }
    }
  }
  if ( !token.equals( ">" ) )
    throw new IOException( "could not find matching '>' in DOCTYPE" );
}

/**
 * Each of the four declaration helpers skips its keyword and reads up to the next '>'; none of the
 * text goes to any handler.
 */
private void parseAttlistDecl() throws IOException
{
  lex.skip( ATTLIST_START.length() );
  String text = lex.readToPattern( ATTLIST_STOP, 22 );
  text.substring( 0, text.length() - ATTLIST_STOP.length() );
}

private void parseElementDecl() throws IOException
{
  lex.skip( ELEMENTDECL_START.length() );
  String text = lex.readToPattern( ELEMENTDECL_STOP, 22 );
  text.substring( 0, text.length() - ELEMENTDECL_STOP.length() );
}

private void parseEntityDecl() throws IOException
{
  lex.skip( ENTITYDECL_START.length() );
  String text = lex.readToPattern( ENTITYDECL_STOP, 22 );
  text.substring( 0, text.length() - ENTITYDECL_STOP.length() );
}

private void parseNotationDecl() throws IOException
{
  lex.skip( NOTATIONDECL_START.length() );
  String text = lex.readToPattern( NOTATIONDECL_STOP, 22 );
  text.substring( 0, text.length() - NOTATIONDECL_STOP.length() );
}

private void parseElement(SAXScope parentScope) throws IOException, SAXException
{
  // The new scope links to the parent's, so prefix lookups fall back to declarations on enclosing
  // elements.
  SAXScope scope = new SAXScope( parentScope );
  lex.read();													// read the opening '<'
  String localName = lex.readToken();							// read the local name for the element
  String prefix = null;
  String namespace = null;
  // A ':' right after the first token means that token was a prefix, e.g. <soap:Body> gives prefix
  // soap and local name Body.
  if ( lex.peek() == ':' )
  {
    prefix = localName;
    lex.read();
    localName = lex.readToken();									// read the local name again
  }
  lex.skipWhitespace();
  int c = lex.peek();
  Attributes attributes = EMPTY_ATTRIBUTES;
  if ( c != '>' && c != '/' )								// the tag has attributes
  {
    // Attributes are parsed before the element's namespace is looked up, so xmlns declarations on
    // this same tag apply to its own name.
    attributes = parseAttributes( scope );
  }
  if ( prefix == null )
  {
    namespace = scope.getNamespace( "" );
  }
  else
  {
    namespace = scope.getNamespace( prefix );
    // An undeclared prefix is an error, while an unprefixed name with no default namespace gets
    // the empty URI.
    if ( namespace == null )
      throw new SAXException( "could not find namespace with prefix " + prefix );
  }
  if ( namespace == null )
    namespace = "";
  String qName = prefix == null ? 
      localName :
      prefix + ':' + localName;
  // Mappings declared on this tag are announced before startElement and ended after endElement, so
  // handlers see them bracket the element.
  if ( scope.namespaces != null )
	{
		for( int i=0; i<scope.namespaces.length; i++ )
		{
			contentHandler.startPrefixMapping( scope.namespaces[i][0], scope.namespaces[i][1] );
		}
	}
  contentHandler.startElement( namespace, localName, qName, attributes );
  // Attribute parsing stops at '>' or '/' without consuming it, so this read sees which one ends
  // the start tag.
  int ending = lex.read();													// we're done with the attributes, now for the children...
  if ( ending == '/' )									// empty element tag
  {
    // <br/> form: no children and no end tag follow.
    lex.readChar( '>' );
  }
  else
  {
    if ( ending != '>' )
      throw new IOException( "expected > or /" );
    parseChildren( scope );
																	// check for ending tag
    lex.readChar( '<' );
    lex.readChar( '/' );
    String token;
    if ( prefix != null )
    {
      token = lex.readToken();
      if ( !prefix.equals( token ) )
        throw new IOException( "<" + prefix + ":...> does not match </" + token + ":...>" );
      lex.readChar( ':' );
    }
    token = lex.readToken();
    lex.readChar( '>' );
    if ( !localName.equals( token ) )
      throw new IOException( "<..." + localName + "> does not match </..." + token + ">" );
  }
  contentHandler.endElement( namespace, localName, qName );
  if ( scope.namespaces != null )
	{
		for( int i=0; i<scope.namespaces.length; i++ )
		{
			contentHandler.endPrefixMapping( scope.namespaces[i][0] );
		}
	}
}

/**
 * Reads name=value pairs until the next non-space character is '>' or '/'; xmlns and xmlns:p
 * attributes go into the scope and are left out of the returned list.
 */
private Attributes parseAttributes(SAXScope scope) throws IOException, SAXException
{
  String name;
  String value;
  AttributesImpl attrs = new AttributesImpl();
  for( ;;)
  {
    name = lex.readToken();											// read the attribute name
    String prefix = null;
    if ( lex.peek() == ':' )
    {
      prefix = name;													// this is the prefix for the attribute
      lex.read();
      name = lex.readToken();										// this is the local name for the attribute
    }
    lex.readChar( '=' );
    lex.skipWhitespace();
    // A single or double quote is accepted, and the value runs to the next quote of the same kind.
    int quote = lex.read();											// skip the opening quote for the value
    if ( quote == '"' )
    {
      value = lex.readToPattern( "\"", 66 );
    }
    else if ( quote == '\'' )
    {
      value = lex.readToPattern( "'", 66 );
    }
    else
    {
      throw new IOException( "missing quote at start of attribute" );
    }
    if ( "xmlns".equals( name ) )
    {
      scope.setNamespace( "", value );
    }
    else if ( "xmlns".equals( prefix ) )
    {
      scope.setNamespace( name, value );
    }
    else
    {
      String qName = prefix == null ? name : prefix + ':' + name;
    	// The prefix is held in the URI slot until all xmlns attributes of the tag are read.
    	attrs.addAttribute( prefix == null ? "" : prefix, name, qName, "CDATA", value );
    }
    lex.skipWhitespace();
    int c = lex.peek();								// peek at the next character
    if ( c == '>' || c == '/' )							// this is the end of tag and no more attributes
    {
      // Prefixes parked in the URI slot are resolved now that every declaration on the tag is in
      // scope; an unknown prefix becomes the empty URI. For <x p:y='1' xmlns:p='u'>, p:y gets URI
      // u even though xmlns:p comes after it.
      for( int i=0; i<attrs.getLength(); i++ )
        if ( attrs.getURI( i ).length() != 0 )
          attrs.setURI( i, scope.getNamespace( attrs.getURI( i ) ) == null ? "" : scope.getNamespace( attrs.getURI( i ) ) );
      return attrs;
    }
  }
}

/**
 * Reports text, CDATA, instructions and nested elements in document order and returns when the
 * next two characters are '</', leaving them for parseElement's end-tag check.
 */
private void parseChildren(SAXScope scope) throws IOException, SAXException
{
  boolean childFound = false;
  for( ;;)
  {
    // Leading whitespace is taken separately so it can be classed as ignorable or merged into the
    // text that follows.
    StringBuffer buffer = lex.readWhitespace();
    lex.mark( 2 );										// mark current position
    int one = lex.peekRead();
    int two = lex.peekRead();
    lex.reset();
    if ( one == -1 )
    {
      return;
    }
    if ( one != '<' )
    {
      // Non-markup content: the whitespace buffer goes along so it is reported together with the
      // text.
      parseText( buffer );
      continue;
    }
    if ( two == '/' )
    {
      if ( buffer != null )
  	  {
  	    char chars[] = buffer.toString().toCharArray();
        // Whitespace before the end tag counts as ignorable only after a child element; in <a>
        // </a> it stays characters even with the flag set.
        if ( childFound && ignoreWhitespace )
          contentHandler.ignorableWhitespace( chars, 0, chars.length );
        else
          contentHandler.characters( chars, 0, chars.length );
  	  }
      return;
    }
    if ( buffer != null )
    {
      char chars[] = buffer.toString().toCharArray();
      // Whitespace before any child construct is ignorable whenever the flag is set.
      if ( ignoreWhitespace )
        contentHandler.ignorableWhitespace( chars, 0, chars.length );
      else
        contentHandler.characters( chars, 0, chars.length );
    }
    if ( two == '!' && lex.peekString( CDATA_START ) )
    {
      parseCData();
    }
    else if ( two == '!' && lex.peekString( COMMENT_START ) )
    {
      parseComment();
    }
    else if ( two == '?' )
    {
      parseInstruction();
    }
    else
    {
      // Only nested elements set childFound; CDATA, comments and instructions do not.
      childFound = true;
      parseElement( scope );
    }
  }
}

public int getColumnNumber()
{
  // No column is tracked; the answer is always 0.
  return 0;
}

public int getLineNumber()
{
  // The line number comes from the tokenizer of the current parse.
  return lex.getLineNumber();
}

public String getPublicId()
{
  // No public id is reported; getSystemId below likewise answers null.
  return null;
}

public String getSystemId()
{
  return null;
}

}
