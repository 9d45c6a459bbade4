package electric.xml.io.complex;

import electric.xml.io.IReader;

import java.io.IOException;

/**
 * Makes the empty object that a ComplexType then fills from the reader.
 */
public interface IFactory
{
	/**
	 * The reader is passed so that a factory may choose the instance from the element.
	 */
	public Object newInstance( IReader reader )
		throws IOException;
}
