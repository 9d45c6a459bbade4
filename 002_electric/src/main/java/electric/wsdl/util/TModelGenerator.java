/*
 * Builds a tModel key for a WSDL from one signature per SOAP operation: the signatures are sorted,
 * joined, cut into four equal quarters, and each quarter is hashed to eight hex digits. The key is
 * cached on the WSDL with setTModel, so later calls return it unchanged; the interface overload
 * first builds a WSDL from the interfaces' methods and then delegates.
 */
package electric.wsdl.util;

import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.BubbleSort;
import electric.util.Context;
import electric.util.IComparator;
import electric.util.XURL;
import electric.util.reflect.Reflect;
import electric.wsdl.Operation;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.Method;

/**
 * This class provides methods for generating wsdl tModels.
 *
 */
public class TModelGenerator
{
	/**
	 * Sorting signatures with this shared comparator makes the key independent of the order in
	 * which operations are declared.
	 */
	private static IComparator comparator = new AscendingString();

	/**
	 * generates and returns a tModel for the specified WSDL
	 */
	public static synchronized String getTModel( WSDL wsdl )
	{
		String tModel = wsdl.getTModel();
		if ( tModel != null )
		{
			return tModel;
		}
		else
		{
			// Only the first SOAP binding contributes signatures.
			SOAPBinding binding = (SOAPBinding)wsdl.getBindings( SOAPBinding.class )[ 0 ];
			SOAPOperation[] operations = binding.getSOAPOperations();
			String strings[] = new String[ 0 ];
			for ( int i = 0; i < operations.length; i++ )
			{
				strings = (String[])ArrayUtil.addElement( strings, getSignature( operations[ i ].operation ) );
			}
			BubbleSort.sort( strings, comparator );
			StringBuffer buffer = new StringBuffer();
			for ( int i = 0; i < strings.length; i++ )
			{
				buffer.append( strings[ i ] );
			}
			String string = buffer.toString();
			// Integer division drops any remainder; a 10-character string gives quarters of 2, so
			// the last 2 characters never affect the key.
			int length = string.length() / 4;

			String p1 = toHex( string.substring( 0, length ) );
			String p2 = toHex( string.substring( length, length*2 ) );
			String p3 = toHex( string.substring( length*2, length*3 ) );
			String p4 = toHex( string.substring( length*3, length*4 ) );

			// Splitting p2 and p3 into groups of four gives an 8-4-4-4-12 digit layout.
			tModel = (p1+"-"+p2.substring(0,4)+"-"+p2.substring(4)+"-"+p3.substring(0,4)+"-"+p3.substring(4)+p4 );
			wsdl.setTModel( tModel );
			return tModel;
		}
	}

	/**
	 * generates and returns a tModel for the interfaces
	 */
	public static String getTModel( Class[] interfaces, Context context ) throws Exception
	{
		Method[] methods = new Method[0];
		for ( int i = 0; i < interfaces.length; i++ )
		{
			methods = (Method[])ArrayUtil.addElements( methods, interfaces[ i ].getMethods() );
		}
		// Drops methods that Object also implements, so they do not become operations.
		methods = Reflect.getMethodsNotImplementedBy( methods, new Class[]{ Object.class } );
		WSDL wsdl = WSDLLoader.getWSDL( "anonymous", "http://tempuri.org", new XURL[0], "no-description", context, methods );
		return getTModel( wsdl );
	}

	private static String toHex( String string )
	{
		int value = Math.abs( hashCode( string ) );
		String hex = Integer.toString( value, 16 ).toUpperCase();
		if ( hex.length() < 8 )
		{
			// Left-pads to eight digits, e.g. "1F" becomes "0000001F".
			hex = ( "00000000" ).substring( 0, 8 - hex.length() ) + hex;
		}
		return hex;
	}

	private static int hashCode( String s )
	{
		int value = 0;
		for ( int i = 0, n = s.length(); i < n; )
		{
			// Uses the same multiply-by-31 polynomial as String.hashCode, with int overflow
			// wrapping.
			value = value * 31 + s.charAt( i++ );
		}
		return value;
	}

	private static String getSignature( Operation operation )
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( operation.getName() );
		// The "_I" and "_O" tags keep input and output part types apart in the signature.
		for ( int i = 0; i < operation.getInput().getPartCount(); i++ )
		{
			buffer.append( "_I" + operation.getInput().getPart( i ).getType().getQName() );
		}
		for ( int i = 0; i < operation.getOutput().getPartCount(); i++ )
		{
			buffer.append( "_O" + operation.getOutput().getPart( i ).getType().getQName() );
		}
		return buffer.toString();
	}
}
