/*
 * Builds a WSDL from ICalculator's methods and checks three things about its tModel key. The key
 * has the 8-4-4-4-12 upper-case hex form. It equals both the key stored on the WSDL and the key
 * computed from the interface alone. It differs from the key of IChangedCalculator.
 */
package electric.wsdl.util;

import static org.junit.Assert.*;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import org.junit.Test;

/**
 * TModelGenerator gives a service's WSDL a tModel key that depends only on its operations'
 * signatures.
 */
public class TModelGeneratorTest
{
	public interface ICalculator
	{
		int add( int a, int b );

		String getName();
	}

	/**
	 * Differs from ICalculator only in add's second parameter, long instead of int.
	 */
	public interface IChangedCalculator
	{
		int add( int a, long b );

		String getName();
	}

	@Test
	public void sameWSDLGivesSameKeyAndChangedOneAnother() throws Exception
	{
		WSDL wsdl = new WSDL( "calculator", "http://tempuri.org", new XURL[ 0 ], "calculator", new Context(), ICalculator.class.getMethods() );
		String key = TModelGenerator.getTModel( wsdl );

		assertTrue( key, key.matches( "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}" ) );
		assertEquals( key, wsdl.getTModel() );
		assertEquals( key, TModelGenerator.getTModel( new Class[]{ ICalculator.class }, new Context() ) );
		assertFalse( key.equals( TModelGenerator.getTModel( new Class[]{ IChangedCalculator.class }, new Context() ) ) );
	}
}
