package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/** 
 * 
 * Represents an email address.
 * 
 */

public final class Email implements ISerializable
{
  private String address;
  private String useType;
  
  
  /**
   * default constructor
   */  
  public Email ()
  { }
  
  
  /**
   * constructor with email address
   */
  public Email (String address)
  {
    this.address = address;
  }
  
  
  /**
   * Returns String representation
   */
  @Override
  public String toString ()
  {
    return new StringBuffer().append("Email( ").append("address: ").append(address).append(", ").append("useType: ").append(useType).append(" )").toString();
  }
  

  /** 
   * Sets the electronic mail address to use
   */
  public void setAddress (String address)
  {
    this.address = address;
  }
  

  /** 
   * Returns the electronic mail address to use
   */
  public String getAddress ()
  {
    return address;
  }
  

  /** 
   * Sets the type of use such as "Work Plone", "Secondary Phone", "Office Fax",
   "Alternate Email", etc.
   */
  public void setUseType (String useType)
  {
    this.useType = useType;
  }
  

  /** 
   * Returns the type of use such as "Work Plone", "Secondary Phone", "Office Fax",
   "Alternate Email", etc.
   */
  public String getUseType ()
  {
    return useType;
  }
  

  //////////////////////////////////////////////////////////////////////
  
  
  /** 
   * This method ins used to serialize this email to an IWriter instance
   * 
   * @param writer the stream we're serializing this email to
   */
  public void write (IWriter writer)
    throws IOException
  {
    IWriter emailWriter = writer.writeElement("email");
    
    // The useType attribute is written only when it is set. The address itself is the element's
    // text.
    if (useType != null)
      emailWriter.writeAttribute("useType", useType);
    
    emailWriter.writeString(address);      
  }

  
  /** 
   * Deserialize an Email address from a data stream
   */
  public void read (IReader reader)
    throws IOException
  {
    useType = reader.readAttributeValue("useType");
    // useType may come back null when the attribute is missing.
    address = reader.readString();    
  }
  
}
