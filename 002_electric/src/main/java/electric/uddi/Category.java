package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/** 
 * 
 * This is a simple key/value type which may categorize information by allowing lookups using certain criteria in those categories.
 * 
 */
 
public final class Category implements ISerializable
{
  private String name;
  private String value;
  private String tModelKey;
  
  static Class categoryClass;
  
  
  /**
   * default constructor
   */  
  public Category ()
  { }
  
  
  /**
   * constructor with name and value
   */  
  public Category (String name, String value)
  {
    this.name  = name;
    this.value = value;
  }
  
  
  /**
   * Returns String representation
   */
  @Override
  public String toString ()
  {
    return new StringBuffer().append("Category( ").append("name: ").append(name) .append(", ").append("value: ").append(value).append(", ").append("tModelKey: ").append(tModelKey).append(" )").toString();
  }


  /**
   * Equals
   */
  @Override
  public boolean equals (Object object)
  {
    if (object instanceof Category == false)
      return false;
    
    Category ref = (Category)object;

    // tModelKey is compared only when both sides have one. A null tModelKey on either side matches
    // any tModelKey.
    if (tModelKey != null && ref.tModelKey != null && !tModelKey.equals(ref.tModelKey))
      return false;
    
    // This needs name and value to be non-null, otherwise it throws a NullPointerException. Two
    // categories that differ only in tModelKey can still be equal.
    return name.equals(ref.name) && value.equals(ref.value);
  }


  /**
   * generate a hashcode for the name and value
   */  
  @Override
  public int hashCode ()
  {
    // The hash uses only name and value so that it stays consistent with equals, which can ignore
    // tModelKey. It also throws if either of them is null.
    return name.hashCode()+value.hashCode();
  }
  
  
  /** 
   * Sets the name of the this key name/value pair
   */
  public void setName (String name)
  {
    this.name = name;
  }
  
  
  /** 
   * Returns the name of the this key name/value pair
   */
  public String getName ()
  {
    return name;
  }
  
  
  /** 
   * Sets the value of this key name/value pair
   */
  public void setValue (String value)
  {
    this.value = value;
  }
  
  
  /** 
   * Returns the value of this key name/value pair
   */
  public String getValue ()
  {
    return value;
  }
  
  
  /** 
   * Sets the tModelKey for the this key name/value pair, this can be thought of as the name of the registry this is an entry in.
   */
  public void setTModelKey (String tModelKey)
  {
    this.tModelKey = tModelKey;
  }
  
  
  /** 
   * Returns the tModelKey for the this key name/value pair, this can be thought of as the name of the registry this is an entry in.
   */
  public String getTModelKey ()
  {
    return tModelKey;
  }
  

  //////////////////////////////////////////////////////////////////////////////////////
  
  
  /** 
   * This method ins used to serialize this category to an IWriter instance
   * 
   * @param writer the stream we're serializing this category to
   */
  public void write (IWriter writer)
    throws IOException
  {
    IWriter category = writer.writeElement("keyedReference");
    category.writeAttribute("keyName", name);
    category.writeAttribute("keyValue", value);    
    // The tModelKey attribute is written only when it is set, while keyName and keyValue are
    // always written.
    if (tModelKey != null)
      category.writeAttribute("tModelKey", tModelKey);    
  }
  
  
  /** 
   * Deserialize this name/value pair from a data stream
   */
  public void read (IReader reader)
    throws IOException  
  {
    name     = reader.readAttributeValue("keyName");
    value    = reader.readAttributeValue("keyValue");
    // tModelKey may come back null when the attribute is missing, and equals allows for that.
    tModelKey = reader.readAttributeValue("tModelKey");    
  }
  

  /** 
   * Serialize a list of categories (key/value pairs)
   */
  public static void writeList (IWriter writer, Category[] categories)
    throws IOException
  {
    UDDIUtil.writeList(writer, "categoryBag", categories);
  }


  /** 
   * Deserialize a list of categories (key/value pairs)
   */
  public static Category[] readList (IReader reader)
  {
    // The class is loaded on the first call and then cached in a static field.
    return (Category[])UDDIUtil.readList(reader, categoryClass == null ? (categoryClass = loadClass("electric.uddi.Category")) : categoryClass);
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
