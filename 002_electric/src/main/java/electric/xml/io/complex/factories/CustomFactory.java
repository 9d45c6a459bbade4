package electric.xml.io.complex.factories;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * Hands object creation to the IFactory class named by the map:factory attribute of the
 * complexType definition. The factory is loaded on first use, so it may come from a class
 * loader set up after the mappings were read.
 */
public final class CustomFactory implements IFactory
{
	private ComplexType type;
	private String factoryName;
	private IFactory factory;

	public CustomFactory( ComplexType type, Element complexTypeXml )
	{
		this.type = type;
		factoryName = complexTypeXml.getAttributeValue( SchemaProperties.getTmeMap(), "factory" );
	}

	public Object newInstance( IReader reader )
		throws IOException
	{
		return getFactory().newInstance( reader );
	}

	private synchronized IFactory getFactory()
		throws IOException
	{
		// The factory is loaded once and then shared by every newInstance call.
		if ( factory != null )
			return factory;

		try
		{
			// A failed load is not cached, so each call tries again. Any failure, including a
			// class that is not an IFactory, is reported as an IOException.
			return factory = (IFactory)ClassLoaders.loadClass( factoryName ).newInstance();
		}
		catch ( Exception exception )
		{
			throw new IOException( "could not load factory "+factoryName+" of "+type+": "+exception );
		}
	}
}
