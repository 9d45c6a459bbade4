package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/** 
 * 
 * Represents a person in a business.
 * 
 */
 
public final class Contact implements ISerializable
{
  private String personName;
  private String useType;
  private Descriptions descriptions = new Descriptions();
  private Phone[] phones       = new Phone[0];
  private Email[] emails       = new Email[0];
  private Address[] addresses  = new Address[0];
  
  static Class phoneClass;
  static Class emailClass;
  static Class addressClass;

  
  /**
   * default constructor
   */  
  public Contact ()
  { }
  
  
  /**
   * constructor with a name
   */
  public Contact (String name)
  {
    this.personName = name;
  }
  
  
  /**
   * Returns String representation
   */
  @Override
  public String toString ()
  {
    return new StringBuffer().append("Contact( ").append("name: ").append(personName).append(" )").toString();
  }
  
  
  /** 
   * Sets the name of the person
   */
  public void setPersonName (String name)
  {
    this.personName = name;
  }
  
  
  /** 
   * Returns the name of the person
   */
  public String getPersonName ()
  {
    return personName;
  }
  
  
  /** 
   * Sets the type of use for this person
   */
  public void setUseType (String using)
  {
    this.useType = using;
  }
  
  
  /** 
   * Returns the type of use for this person
   */
  public String getUseType ()
  {
    return useType;
  }
  
  
  /** 
   * Add a description for this person
   */
  public void addDescription (Description description)
  {
    descriptions.addDescription(description);
  }
  
  
  /** 
   * Removes a description for this person
   */
  public void removeDescription (String lang)
  {
    descriptions.removeDescription(lang);
  }
  
  
  /** 
   * Gets a description for this person
   */
  public Descriptions getDescriptions ()
  {
    return descriptions;
  }
  
  
  /** 
   * Sets a list descriptions for this person
   */
  public void setDescriptions (Descriptions descriptions)
  {
    this.descriptions = descriptions;
  }
  
  
  /** 
   * Adds a phone number for this person
   */
  public void addPhone (Phone phone)
  {
    phones = (Phone[])ArrayUtil.addElement(phones, phone);
  }
  
  
  /** 
   * Removes a phone number for this person
   */
  public void removePhone (Phone phone)
  {
    phones = (Phone[])ArrayUtil.removeElement(phones, phone);    
  }
  
  
  /** 
   * Gets a list of phone numbers for this person
   */
  public Phone[] getPhones ()
  {
    return phones;
  }

  
  /** 
   * Adds an email address for this person
   */
  public void addEmail (Email email)
  {
    emails = (Email[])ArrayUtil.addElement(emails, email);
  }
  
  
  /** 
   * Removes an email address for this person
   */
  public void removeEmail (Email email)
  {
    emails = (Email[])ArrayUtil.removeElement(emails, email);    
  }
  
  
  /** 
   * Gets a list of email addresses for this person
   */
  public Email[] getEmails ()
  {
    return emails;
  }

  
  /** 
   * Adds a street address for this person
   */
  public void addAddress (Address address)
  {
    addresses = (Address[])ArrayUtil.addElement(addresses, address);
  }
  
  
  /** 
   * Removes a street address for this person
   */
  public void removeAddress (Address address)
  {
    addresses = (Address[])ArrayUtil.removeElement(addresses, address);    
  }
  
  
  /** 
   * Gets a list of street addresses for this person
   */
  public Address[] getAddresses ()
  {
    return addresses;
  }

  
  ///////////////////////////////////////////////////////////////////////////////////////////

  
  /** 
   * This method ins used to serialize this contact to an IWriter instance
   * 
   * @param writer the stream we're serializing this contact to
   */
  public void write (IWriter writer)
    throws IOException
  {
    IWriter contact = writer.writeElement("contact");
        
    // The useType attribute is left out when it is null.
    if (useType != null)
      contact.writeAttribute("useType", useType);
    
    // The descriptions are written before personName, and the phone, email and address lists come
    // after it. Changing this order changes the order of the elements in the XML.
    descriptions.write(contact);
    
    contact.writeString("personName", personName);
    
    // These lists are written with no wrapper element, so each entry sits directly inside contact.
    // This matches how read collects them through getReaders.
    UDDIUtil.writeList(contact, phones);
    UDDIUtil.writeList(contact, emails);
    UDDIUtil.writeList(contact, addresses);
  }
  
  
  /** 
   * Deserialize this contact from a data stream
   */
  public void read (IReader reader)
    throws IOException
  {
    useType = reader.readAttributeValue( "useType");
    Elements elements = reader.readElements("description");
    // The descriptions are replaced only if description elements are present.
    if (elements.hasMoreElements())
      descriptions = new Descriptions(elements);
    
    personName = reader.readString("personName");
    // Each kind of entry is read from the repeated child elements directly, because there is no
    // wrapper element around them.
    phones    = (Phone[])UDDIUtil.readList(reader.getReaders("phone"), phoneClass == null ? (phoneClass = loadClass("electric.uddi.Phone")) : phoneClass);
    emails    = (Email[])UDDIUtil.readList(reader.getReaders("email"), emailClass == null ? (emailClass = loadClass("electric.uddi.Email")) : emailClass);
    addresses = (Address[])UDDIUtil.readList(reader.getReaders("address"), addressClass == null ? (addressClass = loadClass("electric.uddi.Address")) : addressClass);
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
