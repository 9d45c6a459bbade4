/*
 * Describes one binding template: its own key, the service it belongs to, language-tagged
 * descriptions, an access point or hosting redirector, and a list of tModel instances, serialized
 * as a bindingTemplate element. write emits the optional parts only when they are present, and
 * read rebuilds them from the matching children, keeping the current values where a child is
 * missing.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class Binding implements ISerializable
{
	/**
	 * Defaults to the empty string, so a new binding is written with an empty bindingKey
	 * attribute.
	 */
	private String bindingKey = "";
	private String serviceKey;
	private Descriptions descriptions = new Descriptions();
	private AccessPoint accessPoint;
	private String hostingRedirector;
	/**
	 * Starts as an empty array; the add and remove methods reassign the field to the array
	 * ArrayUtil returns.
	 */
	private TModelInstance[] tModelInstances = new TModelInstance[0];


    /**
     * Unlike the other toString methods here, this returns the whole Binding wrapper element
     * around the bindingTemplate child, not just the child.
     */
    public String toString()
	{
		try
		{
			IWriter writer =
				new LiteralWriter( new Element( "Binding" ) );

			write( writer );

			return writer.getElement().toString();
		}
		catch ( IOException e )
		{
			return e.toString();
		}
	}
	
	public void setBindingKey( String bindingKey )
	{
		this.bindingKey = bindingKey;
	}
	
	public String getBindingKey()
	{
		return bindingKey;
	}
	
	public void setServiceKey( String serviceKey )
	{
		this.serviceKey = serviceKey;
	}
	
	public String getServiceKey()
	{
		return serviceKey;
	}
	
	public void addDescription( Description description )
	{
		descriptions.addDescription( description );
	}

	public void removeDescription( String lang )
	{
		descriptions.removeDescription( lang );
	}
	
	public Descriptions getDescriptions()
	{
		return descriptions;
	}
	
	public void setDescriptions( Descriptions descriptions )
	{
		this.descriptions = descriptions;
	}

	public void setAccessPoint( AccessPoint accessPoint )
	{
		this.accessPoint = accessPoint;
	}
	
	public AccessPoint getAccessPoint()
	{
		return accessPoint;
	}

	public void setHostingRedirector( String hostingRedirector )
	{
		this.hostingRedirector = hostingRedirector;
	}
	
	public String getHostingRedirector()
	{
		return hostingRedirector;
	}

	public void addTModelInstance( TModelInstance tModelInstance )
	{
		tModelInstances = (TModelInstance[])ArrayUtil.addElement( 
			tModelInstances, tModelInstance );
	}

	public void removeTModelInstance( TModelInstance tModelInstance )
	{
		tModelInstances = (TModelInstance[])ArrayUtil.removeElement( 
			tModelInstances, tModelInstance );
	}
	
	public TModelInstance[] getTModelInstances()
	{
		return tModelInstances;
	}

	/**
	 * The bindingKey and serviceKey attributes are always written; a hosting redirector becomes an
	 * element whose bindingKey attribute holds the target, and tModelInstanceDetails appears only
	 * when there is at least one instance.
	 */
	public void write( IWriter _writer ) throws IOException
	{
		IWriter writer = _writer.writeElement( "bindingTemplate" );
		
		writer.writeAttribute( "bindingKey", bindingKey );
		writer.writeAttribute( "serviceKey", serviceKey );
		
		descriptions.write( writer );
		
		if ( accessPoint != null )
			accessPoint.write( writer );

		if ( hostingRedirector != null )
			writer.writeElement( "hostingRedirector" )
				.writeAttribute( "bindingKey", hostingRedirector );
				
		if ( tModelInstances.length > 0 )
			UDDIUtil.writeList( writer, "tModelInstanceDetails", tModelInstances );
	}
	

	/**
	 * Descriptions are replaced only when at least one description child exists; otherwise the
	 * current ones stay.
	 */
	public void read( IReader reader ) throws IOException
	{
		bindingKey = reader.readAttributeValue( "bindingKey" );
		serviceKey = reader.readAttributeValue( "serviceKey" );
	
		Elements e = reader.readElements( "description" );
		
		if ( e.hasMoreElements() )
			descriptions = new Descriptions( e );
	
		// The access point and hosting redirector keep their previous values when their children
		// are absent.
		IReader subreader = reader.getReader( "accessPoint" );
		
		if ( subreader != null )
		{
			accessPoint = new AccessPoint();
			accessPoint.read( subreader );
		}

		subreader = reader.getReader( "hostingRedirector" );
		
		if ( subreader != null )
			hostingRedirector = subreader.readAttributeValue( "bindingKey" );

		// Always reassigns the instance array from the tModelInstanceDetails children, read as
		// TModelInstance objects.
		tModelInstances = (TModelInstance[])UDDIUtil.readList(
			reader.getReader( "tModelInstanceDetails" ),
			TModelInstance.class );
	}
}
