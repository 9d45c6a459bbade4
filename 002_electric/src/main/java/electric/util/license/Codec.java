package electric.util.license;

import electric.util.product.ProductInfo;

/**
 * Checks the activation data of a product. The scheme that verifies an activation code is not
 * part of this code, so every code is refused: a missing one as missing, any other as one
 * that cannot be verified.
 */
public class Codec
{
	public static final int INVALID = 1;
	public static final int EXPIRED = 2;

	public Codec()
	{
	}

	/**
	 * @throws LicensingException unless the user id and activation code of info are verified
	 */
	public void validate( ProductInfo info ) throws LicensingException
	{
		// Either value null counts as missing; otherwise the code is refused as unverifiable, so
		// validate never returns normally.
		if ( info.getUserId() == null || info.getActivationCode() == null )
			throw new LicensingException( INVALID, "missing activation data" );

		throw new LicensingException( INVALID, "unable to verify activation code " + info.getActivationCode() );
	}

	/**
	 * prints the product and version the activation data applies to
	 */
	public void printProperties( ProductInfo info )
	{
		System.out.println( "\tproduct          : " + info.getName() + " " + info.getVersion() );
	}
}
