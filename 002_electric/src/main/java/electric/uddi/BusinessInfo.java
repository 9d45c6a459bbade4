package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.util.Arrays;

/** 
 * 
 * This is a summary of details about a particular business. This is often times used in a collection of BusinessInfo elements as the result of a find_business request.
 * 
 */

public final class BusinessInfo implements ISerializable, INamed
{
  private String           businessKey  = "";
  private String           name;
  private Descriptions     descriptions = new Descriptions();
  private ServiceInfo[]    serviceInfos = new ServiceInfo[0];    

  static Class serviceInfoClass;


  /**
   * default constructor
   */  
  public BusinessInfo ()
  { }
  
  
  /**
   * Builds a summary of the given business
   */  
  public BusinessInfo (Business business)
  {
    businessKey  = business.getBusinessKey();
    name         = business.getName();
    // The Descriptions object is shared with the source Business, not copied.
    descriptions = business.getDescriptions();

    Service[] services = business.getServices();
    
    // There is one ServiceInfo for each service, in the same order as the services.
    serviceInfos = new ServiceInfo[services.length];
    
    for (int i=0; i<serviceInfos.length; i++)
      serviceInfos[i] = new ServiceInfo(services[i]);
    
  }
  

  /**
   * Returns String representation (XML mostly)
   */
  @Override
  public String toString ()
  {
    try
    {
      IWriter writer = new LiteralWriter(new Element("BusinessInfo"));
      
      write(writer);
      
      return writer.getElement().toString();
    }
    catch (IOException e)
    {
      return e.toString();
    }
  }
  

  /**
   * Equals
   */
  @Override
  public boolean equals (Object object)
  {
    if (object instanceof BusinessInfo == false)
      return false;
    
    BusinessInfo other = (BusinessInfo)object;

    // Keys, names and descriptions count as equal if both are null or both are equal according to
    // equals.
    if (businessKey != null && !businessKey.equals(other.businessKey))
      return false;

    if (businessKey == null && other.businessKey != null)
      return false;
    
    if (name != null && !name.equals(other.name))
      return false;

    if (name == null && other.name != null)
      return false;    
    
    if (descriptions != null && !descriptions.equals(other.descriptions))
      return false;    

    if (descriptions == null && other.descriptions != null)
      return false;    
    
    // The service summaries are compared only when both sides have at least one. If either side is
    // empty, they are treated as matching whatever the other side holds.
    if (serviceInfos.length > 0 && other.serviceInfos.length > 0 && !Arrays.equals(serviceInfos, other.serviceInfos))
      return false;    
    
    return true;
  }  
  

  /**
   * Hash code, from the business key that equals compares first
   */
  @Override
  public int hashCode ()
  {
    return businessKey == null ? 0 : businessKey.hashCode();
  }
  

  /** 
   * Returns the business key which uniquely identifies this business
   */
  public String getBusinessKey ()
  {
    return businessKey;
  }
  
  
  /** 
   * Returns the name of the business
   */
  public String getName ()
  {
    return name;
  }
  
  
  /** 
   * Returns a list of descriptions of the business
   */
  public Descriptions getDescriptions ()
  {
    return descriptions;
  }
  
  
  /** 
   * Returns a list of serviceInfo elements which summarize a service this business publishes
   */
  public ServiceInfo[] getServiceInfos ()
  {
    return serviceInfos;
  }


  /**
   * Returns a particular service
   */
  public ServiceInfo getServiceInfo (String serviceKey)
  {
    // not going to keep them sorted - but could be worth doing if lookups are really needed
    // and number of services are large
    for (int i=0; i<serviceInfos.length; i++)
    {
      // This is a linear scan that returns the first match, or null if none matches. A null
      // serviceKey throws whenever the list is not empty.
      if (serviceKey.equals(serviceInfos[i].getServiceKey()))
        return serviceInfos[i];  
    } 
    
    return null;
  }
  

  ////////////////////////////////////////////////////////////////////////////////////////
  
  
  /** 
   * This method ins used to serialize this businessInfo to an IWriter instance
   * 
   * @param writer the stream we're serializing this businessInfo to
   */
  public void write (IWriter writer)
    throws IOException
  {
    IWriter businessWriter = writer.writeElement("businessInfo");
    businessWriter.writeAttribute("businessKey", businessKey);
    businessWriter.writeString("name", name);            

    descriptions.write(businessWriter);
    
    // No serviceInfos element is written when there are no summaries.
    if (serviceInfos.length > 0)
      UDDIUtil.writeList(businessWriter, "serviceInfos", serviceInfos);
  }

  
  /** 
   * Deserialize this businessInfo from a data stream
   */
  public void read (IReader reader)
    throws IOException
  {
    businessKey  = reader.readAttributeValue("businessKey");
    name         = reader.readString("name");   
    
    Elements descriptionElements = reader.readElements("description");
    // The descriptions are replaced only if description elements are present. Otherwise the
    // default empty Descriptions is kept.
    if (descriptionElements.hasMoreElements())
      descriptions = new Descriptions(descriptionElements);
    
    serviceInfos = (ServiceInfo[])UDDIUtil.readList(reader.getReader("serviceInfos"), serviceInfoClass == null ? (serviceInfoClass = loadClass("electric.uddi.ServiceInfo")) : serviceInfoClass);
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
