package electric.uddi;

import electric.uddi.util.ICategorized;
import electric.uddi.util.IIdentified;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/** 
 * 
 * This serves as the top-level container for all published information about a businesss. 
 * This includes name of the party publishing information, a general description of the party publishing information, contacts, 
 * discovery URLs (URLs pointing at more detailed information such as a WSDL document) and service descriptions. 
 * 
 */

public final class Business implements ISerializable, INamed, ICategorized, IIdentified
{
  private String           businessKey  = "";
  private String           name;
  private Service[]        services     = new Service[0];
  private String           authorizedName;
  private String           siteOperator;
  private DiscoveryURL[]   discoveryURLs    = new DiscoveryURL[0];
  private Descriptions     descriptions = new Descriptions();
  private Contact[]        contacts     = new Contact[0];
  private Identifier[]     identifiers  = new Identifier[0];
  private Category[]       categories   = new Category[0];
  private Assertion[]      assertions   = new Assertion[0];

  
  static Class discoveryURLClass;
  static Class contactClass;
  static Class serviceClass;
  static Class identifierClass;
  static Class categoryClass;
  

  
  /**
   * default constructor
   */  
  public Business ()
  { }
  
  
  /**
   * constructor with business name
   */
  public Business (String name)
  {
    this.name = name;
  }
  

  
  /**
   * Copy
   */
  public Business (Business other)
  {
    businessKey  = other.businessKey;
    name         = other.name;
    // The copy shares the same arrays and Descriptions object as the source rather than
    // duplicating them, so changes made through one Business can show up in the other.
    services     = other.services;
    authorizedName = other.authorizedName;
    siteOperator = other.siteOperator;
    discoveryURLs    = other.discoveryURLs;
    descriptions = other.descriptions;
    contacts     = other.contacts;
    identifiers  = other.identifiers;
    categories   = other.categories;
    assertions   = other.assertions;
  }
  
  
    
  /**
   * Returns String representation (XML mostly)
   */
  public String toString ()
  {
    try
    {
      IWriter writer = new LiteralWriter(new Element("Business"));
      
      // Writes with full service detail and keeps the authorizedName and operator attributes, so
      // the text shows every field that write can produce.
      write(writer, true, false);
      
      return writer.getElement().toString();
    }
    catch (IOException e)
    {
      // A failure while building the XML comes back as the exception's text and is never thrown to
      // the caller.
      return e.toString();
    }
  }
  

  /** 
   * Sets the business key which uniquely identifies this business
   */
  public void setBusinessKey (String businessKey)
  {
    this.businessKey = businessKey;    
    // Every service already held is given the new key too, which keeps each service pointing at
    // the business that owns it.
    for (int i=0; i<services.length; i++)
      services[i].setBusinessKey(businessKey);  
  }

  
  /** 
   * Returns the business key which uniquely identifies this business
   */
  public String getBusinessKey ()
  {
    return businessKey;
  }

  
  /** 
   * Sets the name of the business
   */
  public void setName (String name)
  {
    this.name = name;
  }
  
  
  /** 
   * Returns the name of the business
   */
  public String getName ()
  {
    return name;
  }

  
  /** 
   * Sets the name of the person(s) authorized to modify this business registration
   */
  public void setAuthorizedName (String authorizedName)
  {
    this.authorizedName = authorizedName;
  }
  
  
  /** 
   * Returns the name of the person(s) authorized to modify this business registration
   */
  public String getAuthorizedName ()
  {
    return authorizedName;
  }
  
  
  /** 
   * Sets the name of the UDDI operator site
   */
  public void setOperator (String operator)
  {
    this.siteOperator = operator;
  }
  
  
  /** 
   * Returns the name of the UDDI operator site
   */
  public String getOperator ()
  {
    return siteOperator;
  }
  
 
  /** 
   * Adds the text to a list of descriptions of the business
   */
  public void addDescription (Description description)
  {
    descriptions.addDescription(description);
  }
  
  
  /** 
   * Removes the text from a list of descriptions of the business
   */
  public void removeDescription (String lang)
  {
    descriptions.removeDescription(lang);
  }
  

  /** 
   * Returns a list of descriptions of the business
   */
  public Descriptions getDescriptions ()
  {
    return descriptions;
  }
 
  
  /** 
   * Sets the list of descriptions of the business
   */
  public void setDescriptions (Descriptions descriptions)
  {
    this.descriptions = descriptions;
  }
  
  
  /** 
   * Adds a URL pointing at a specification
   */
  public void addDiscoveryURL (DiscoveryURL discoveryURL)
  {
    discoveryURLs = (DiscoveryURL[])ArrayUtil.addElement(discoveryURLs, discoveryURL);
  }
  
  
  /** 
   * Removes a URL pointing at a specification
   */
  public void removeDiscoveryURL (DiscoveryURL discoveryURL)
  {
    discoveryURLs = (DiscoveryURL[])ArrayUtil.removeElement(discoveryURLs, discoveryURL);    
  }
  
  
  /** 
   * Returnss a list of URLs pointing at a specifications
   */
  public DiscoveryURL[] getDiscoveryURLs ()
  {
    return discoveryURLs;
  }

    
  /** 
   * Adds a contact person and their contact info
   */
  public void addContact (Contact contact)
  {
    contacts = (Contact[])ArrayUtil.addElement(contacts, contact);
  }
  
  
  /** 
   * Removes a contact person and their contact info
   */
  public void removeContact (Contact contact)
  {
    contacts = (Contact[])ArrayUtil.removeElement(contacts, contact);    
  }

  
  /** 
   * Returns a list of contact people and their contact info
   */
  public Contact[] getContacts ()
  {
    return contacts;
  }
  
  
  /** 
   * Adds a service to this business
   */
  public void addService (Service service)
  {
    // Any existing service that has the same service key is taken out first, so each key shows up
    // at most once in the list. New services all have the empty key, so they are all kept.
    if (!"".equals(service.getServiceKey()))
      removeService(service.getServiceKey());
    
    // The service is stamped with this business's key at the time it is added. If the business key
    // is set later, setBusinessKey updates it again.
    service.setBusinessKey(businessKey);
    services = (Service[])ArrayUtil.addElement(services, service);
  }  
    

  /** 
   * Removes a service from this business
   */
  public void removeService (Service service)
  {
    removeService(service.getServiceKey());
  }  
    

  /** 
   * Removes a service from this business
   */
  public void removeService (String serviceKey)
  {
    for (int i=0; i<services.length; i++)
    {
      // Only the first match is removed, and the loop returns straight away. This is safe because
      // the array is rebuilt as soon as the element goes, and addService never lets a non-empty
      // key appear twice.
      if (serviceKey.equals(services[i].getServiceKey()))
      {        
        services = (Service[])ArrayUtil.removeElementAt(services, i);
        return;
      }
    } 
  }  
  
  
  /** 
   * Returns a list of services this business publishes
   */
  public Service[] getServices ()
  {
    return services;
  }  
    

  /** 
   * Returns a service published by this business
   */
  public Service getService (String serviceKey)
  {
    for (int i=0; i<services.length; i++)
    {
      if (serviceKey.equals(services[i].getServiceKey()))
        return services[i];  
    } 

    // Null means no service has that key. A null serviceKey argument throws a NullPointerException
    // whenever the list is not empty.
    return null;
  }  
    
  
  /** 
   * Sets the list of services this business publishes
   */
  public void setServices (Service[] services)
  {
    // The array is stored as it is, without setting each service's business key, unlike
    // addService.
    this.services = services;
  }  
  

  /** 
   * Adds a key/value pair for check internal business identifiers such as a
   * D-U-N-S identifier (US business identifier)
   */
  public void addIdentifier (Identifier keyValuePair)
  {
    identifiers = (Identifier[])ArrayUtil.addElement(identifiers, keyValuePair);
  }
  
  
  /** 
   * Removes a key/value pair for check internal business identifiers such as a
   * D-U-N-S identifier
   */
  public void removeIdentifier (Identifier keyValuePair)
  {
    identifiers = (Identifier[])ArrayUtil.removeElement(identifiers, keyValuePair);    
  }
  
  
  /** 
   * Returns a list of key/value pairs for check internal business identifiers such as a
   * D-U-N-S identifier
   */
  public Identifier[] getIdentifiers ()
  {
    return identifiers;
  }
  
  
  /** 
   * Adds a key/value pair for general classifiers such as which country this business is located in
   */
  public void addCategory (Category keyValuePair)
  {
    categories = (Category[])ArrayUtil.addElement(categories, keyValuePair);
  }
  
  
  /** 
   * Removes a key/value pair for general classifiers
   */
  public void removeCategory (Category keyValuePair)
  {
    categories = (Category[])ArrayUtil.removeElement(categories, keyValuePair);    
  }
  
  
  /** 
   * Returns a list of key/value pairs for general classifiers
   */
  public Category[] getCategories ()
  {
    return categories;
  }

  
  /** 
   * Adds an assertion
   */
  public void addAssertion (Assertion assertion)
  {
    // The assertion's from-key is set to the current business key. It is not updated if
    // setBusinessKey is called later.
    assertion.setFromKey(businessKey);
    assertions = (Assertion[])ArrayUtil.addElement(assertions, assertion);    
  }
  
  
  /** 
   * Removes an assertion
   */
  public void removeAssertion (Assertion assertion)
  {
    assertions = (Assertion[])ArrayUtil.removeElement(assertions, assertion);    
  }
  

  /** 
   * Removes an assertion
   */
  public void removeAssertion (String assertionKey)
  {
    for (int i=0; i<assertions.length; i++)
    {
      // Only the first assertion with a matching key is removed.
      if (assertionKey.equals(assertions[i].getAssertionKey()))
      {
        assertions = (Assertion[])ArrayUtil.removeElementAt(assertions, i);
        return;
      }
    }    
  }


  /** 
   * Returns a list of assertions this business has made
   */
  public Assertion[] getAssertions ()
  {
    return assertions;
  }


  /** 
   * Returns an assertion this business has made
   */
  public Assertion getAssertion (String assertionKey)
  {
    for (int i=0; i<assertions.length; i++)
    {
      if (assertionKey.equals(assertions[i].getAssertionKey()))
        return assertions[i];
    }

    return null;    
  }
  

  /** 
   * Sets the assertions this business makes
   */
  public void setAssertion (Assertion[] assertions)
  {
    this.assertions = assertions;    
  }
  

  ////////////////////////////////////////////////////////////////////////////////////////
  
  
  /** 
   * This method ins used to serialize this business to an IWriter instance
   * 
   * @param writer the stream we're serializing this business to
   */
  public void write (IWriter writer)
    throws IOException
  {
    // The default form is the summary form: each service is written as just its key and name, and
    // the authorizedName and operator attributes are still included.
    write(writer, false, false);
  }
      
    
  /** 
   * This method ins used to serialize this business to an IWriter instance
   * 
   * @param writer the stream we're serializing this business to
   * @param detail whether to include all the detail information 
   * @param restrict whether to leave out the authorizedName and operator attributes
   */
  public void write (IWriter writer, boolean detail, boolean restrict)
    throws IOException
  {
    IWriter businessWriter = writer.writeElement("businessEntity");
    businessWriter.writeAttribute("businessKey", businessKey);
    
    // When restrict is true, the authorizedName and operator attributes are never written,
    // whatever their values are.
    if (!restrict)
    {
      if (authorizedName != null)
        businessWriter.writeAttribute("authorizedName", authorizedName);
      
      if (siteOperator != null)
        businessWriter.writeAttribute("operator", siteOperator);    
    }
    
    // Empty lists write no wrapper element at all. The same rule applies to contacts, services,
    // identifiers and categories below.
    if (discoveryURLs.length > 0)
    {
      IWriter discoveryWriter = businessWriter.writeElement("discoveryURLs");
      
      for (int i=0; i<discoveryURLs.length; i++)
        discoveryURLs[i].write(discoveryWriter);
    }
    
    // The name is written after the discovery URLs and before the descriptions, so moving these
    // calls changes the order of the elements in the XML.
    businessWriter.writeString("name", name);
    
    descriptions.write(businessWriter);
        
    if (contacts.length > 0)
      UDDIUtil.writeList(businessWriter, "contacts", contacts);
    
    if (services.length > 0)
    {
      IWriter servicesWriter = businessWriter.writeElement("businessServices");
      
      for (int i=0; i<services.length; i++)
      {
        // With detail on, each service writes its own full element. Without it, only a
        // businessService element holding the serviceKey attribute and the name is written.
        if (detail)
          services[i].write(servicesWriter, true);
        else
        {
          IWriter serviceWriter = servicesWriter.writeElement("businessService");
          serviceWriter.writeAttribute("serviceKey", services[i].getServiceKey());
          serviceWriter.writeString("name", services[i].getName());
        }
      }
    }
      
    if (identifiers.length > 0)
      Identifier.writeList(businessWriter, identifiers);
    
    if (categories.length > 0)
      Category.writeList(businessWriter, categories);
  }

  
  /** 
   * Deserialize this business from a data stream
   */
  public void read (IReader reader)
    throws IOException
  {
    businessKey = reader.readAttributeValue("businessKey");
    authorizedName = reader.readAttributeValue("authorizedName");
    siteOperator = reader.readAttributeValue("operator");
    name         = reader.readString("name");
    
    // Each element class is loaded by name the first time it is needed and then cached in a static
    // field.
    discoveryURLs = (DiscoveryURL[])UDDIUtil.readList(reader.getReader("discoveryURLs"), discoveryURLClass == null ? (discoveryURLClass = loadClass("electric.uddi.DiscoveryURL")) : discoveryURLClass);
    
    Elements elements = reader.readElements("description");
    // The descriptions are replaced only if description elements are present. Otherwise the
    // current Descriptions object is kept.
    if (elements.hasMoreElements())
      descriptions = new Descriptions(elements);
    
    contacts     = (Contact[])UDDIUtil.readList(reader.getReader("contacts"), contactClass == null ? (contactClass = loadClass("electric.uddi.Contact")) : contactClass);
    
    // Services are added through addService instead of being assigned directly. This stamps each
    // one with the business key read above and drops any service whose non-empty key repeats.
    Service[] tempServices = (Service[])UDDIUtil.readList(reader.getReader("businessServices"), serviceClass == null ? (serviceClass = loadClass("electric.uddi.Service")) : serviceClass);
    
    // need to do this to ensure a link back to the business is set
    for (int i=0; i<tempServices.length; i++)
      addService(tempServices[i]);
        
    identifiers  = (Identifier[])UDDIUtil.readList(reader.getReader("identifierBag"), identifierClass == null ? (identifierClass = loadClass("electric.uddi.Identifier")) : identifierClass);
    categories   = (Category[])UDDIUtil.readList(reader.getReader("categoryBag"), categoryClass == null ? (categoryClass = loadClass("electric.uddi.Category")) : categoryClass);    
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
      // A class that cannot be found is turned into an Error, so read methods do not have to
      // declare a checked exception for it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
