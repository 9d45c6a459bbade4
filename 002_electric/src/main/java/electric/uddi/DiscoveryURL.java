package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/** 
 * 
 * Represents a URL which points to or is associated with actual data.
 * 
 */
 
public final class DiscoveryURL implements ISerializable
{
  private String url;
  private String useType;
  
  static Class discoveryURLClass;
  
  
  /**
   * default constructor
   */  
  public DiscoveryURL ()
  { }
  

  /**
   * constructor with url and type
   */  
  public DiscoveryURL (String url, String useType)
  {
    this.url     = url;
    this.useType = useType;
  }
    
  
  /**
   * Returns String representation
   */
  @Override
  public String toString ()
  {
    return new StringBuffer().append("DiscoveryURL( ").append("url: ").append(url) .append(", ").append("type: ").append(useType).append(" )").toString();
  }
  

  /**
   * Equals
   */
  public boolean equals (Object object)
  {
    if (object instanceof DiscoveryURL == false)
      return false;
    
    DiscoveryURL other = (DiscoveryURL)object;
    
    // read leaves useType null when the attribute is missing, so either may be null.
    return (url == null ? other.url == null : url.equals(other.url)) && (useType == null ? other.useType == null : useType.equals(other.useType)); 
  }  
  

  /**
   * Hash code, equal for equal DiscoveryURLs
   */
  public int hashCode ()
  {
    return (url == null ? 0 : url.hashCode()) + (useType == null ? 0 : useType.hashCode());
  }
  

  /** 
   * Sets the url which points to or is associated with actual data.
   */
  public void setURL (String url)
  {
    this.url = url;
  }


  /** 
   * Returns the url which points to or is associated with actual data.
   */
  public String getURL ()
  {
    return url;
  }


  /** 
   * Sets the usetype of the url
   */
  public void setUseType (String useType)
  {
    this.useType = useType;
  }


  /** 
   * Returns the usetype of the url
   */
  public String getUseType ()
  {
    return useType;
  }

  
  //////////////////////////////////////////////////////////////////////
  
  
  /** 
   * This method ins used to serialize this discoveryURL to an IWriter instance
   * 
   * @param writer the stream we're serializing this discoveryURL to
   */
  public void write (IWriter writer)
    throws IOException
  {
    IWriter discoveryURLWriter = writer.writeElement("discoveryURL");
    // The URL is the element's text content, while useType is written as an attribute only when it
    // is set.
    discoveryURLWriter.writeString(url);
    if (useType != null)
      discoveryURLWriter.writeAttribute("useType", useType);      
  }

  
  /** 
   * Deserialize a DiscoveryURL from a data stream
   */
  public void read (IReader reader)
    throws IOException
  {
    // The URL is read from the element's text, which mirrors how write stores it.
    url     = reader.readString();
    useType = reader.readAttributeValue("useType");
  }


  /** 
   * Serialize a list of DiscoveryURL
   */
  public static void writeList (IWriter writer, DiscoveryURL[] discoveryURLs)
    throws IOException
  {
    UDDIUtil.writeList(writer, "discoveryURLs", discoveryURLs);
  }


  /** 
   * Deserialize a list of DiscoveryURL
   */
  public static DiscoveryURL[] readList (IReader reader)
  {
    return (DiscoveryURL[])UDDIUtil.readList(reader, discoveryURLClass == null ? (discoveryURLClass = loadClass("electric.uddi.DiscoveryURL")) : discoveryURLClass);
  }


  // loads a class by name, rethrowing a missing class as NoClassDefFoundError
  static Class loadClass (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }  
}
