package electric.util.license;

import electric.util.product.IProductConfig;
import electric.util.product.Product;

/**
 * Decides whether a licensed feature may be switched on: only when the activation data of the
 * running product passes the Codec.
 */
public class Enabler
{
	public static boolean enable()
	{
		IProductConfig config = Product.getProductConfig();
		// No product configuration means nothing to validate, so the feature stays off.
		if ( config == null )
			return false;

		try
		{
			new Codec().validate( config.getProductInfo() );
			return true;
		}
		catch ( LicensingException exception )
		{
			// The reason code is dropped; callers see only false.
			return false;
		}
	}
}
