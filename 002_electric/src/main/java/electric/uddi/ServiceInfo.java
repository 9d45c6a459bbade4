package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A summary of a service, as found by find_service or held in a businessInfo: its key, the key
 * of its business and its name. Written as a serviceInfo element.
 */
public final class ServiceInfo implements ISerializable, INamed
{
	/**
	 * Keys start empty rather than null, so a summary built with the default constructor writes
	 * empty attributes.
	 */
	private String serviceKey = "";
	private String businessKey = "";
	private String name;

	public ServiceInfo()
	{
	}

	/**
	 * Builds a summary of the given service
	 */
	public ServiceInfo( Service service )
	{
		// Only the key, the business key and the name are taken from the service.
		serviceKey = service.getServiceKey();
		businessKey = service.getBusinessKey();
		name = service.getName();
	}

	public String toString()
	{
		return "ServiceInfo( serviceKey: " + serviceKey + ", businessKey: " + businessKey + ", name: " + name + " )";
	}

	public boolean equals( Object object )
	{
		if ( !(object instanceof ServiceInfo) )
			return false;

		ServiceInfo other = (ServiceInfo)object;
		return ArrayUtil.equals( serviceKey, other.serviceKey ) && ArrayUtil.equals( businessKey, other.businessKey ) && ArrayUtil.equals( name, other.name );
	}

	public int hashCode()
	{
		// Only serviceKey is hashed. equals also compares it, so equal summaries hash alike.
		return serviceKey == null ? 0 : serviceKey.hashCode();
	}

	public String getServiceKey()
	{
		return serviceKey;
	}

	public String getBusinessKey()
	{
		return businessKey;
	}

	public String getName()
	{
		return name;
	}

	public void write( IWriter writer ) throws IOException
	{
		IWriter infoWriter = writer.writeElement( "serviceInfo" );
		infoWriter.writeAttribute( "serviceKey", serviceKey );
		infoWriter.writeAttribute( "businessKey", businessKey );
		infoWriter.writeString( "name", name );
	}

	/**
	 * This reads the same attribute and child names that write produces. Renaming one side breaks
	 * the round trip.
	 */
	public void read( IReader reader ) throws IOException
	{
		serviceKey = reader.readAttributeValue( "serviceKey" );
		businessKey = reader.readAttributeValue( "businessKey" );
		name = reader.readString( "name" );
	}
}
