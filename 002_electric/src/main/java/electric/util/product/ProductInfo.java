package electric.util.product;

/**
 * The name, id and version of a product, with the activation data of its user.
 */
public class ProductInfo
{
	private String name;
	private int productId;
	private int majorVersion;
	private int minorVersion;
	private int patchVersion;
	private String userId;
	private String activationCode;

	public ProductInfo( String name, int productId, int majorVersion, int minorVersion, int patchVersion )
	{
		this.name = name;
		this.productId = productId;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.patchVersion = patchVersion;
	}

	public String getName()
	{
		return name;
	}

	public int getProductId()
	{
		return productId;
	}

	public int getMajorVersion()
	{
		return majorVersion;
	}

	public int getMinorVersion()
	{
		return minorVersion;
	}

	public int getPatchVersion()
	{
		return patchVersion;
	}

	/**
	 * Returns major.minor, with .patch added when the patch number is above 0.
	 */
	public String getVersion()
	{
		String version = majorVersion + "." + minorVersion;
		// For example 4.1 with patch 0 gives "4.1" and with patch 2 gives "4.1.2"; a negative
		// patch is left out too.
		return patchVersion > 0 ? version + "." + patchVersion : version;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId( String userId )
	{
		this.userId = userId;
	}

	public String getActivationCode()
	{
		return activationCode;
	}

	public void setActivationCode( String activationCode )
	{
		this.activationCode = activationCode;
	}

	/**
	 * Takes the activation data of the stored info when it was saved for this product. Returns
	 * true if the stored info belongs to this product and holds both a user id and a code.
	 */
	public boolean verify( ProductInfo stored )
	{
		// A null record, or one saved for another product, leaves this info's activation data
		// unchanged.
		if ( stored == null || stored.getProductId() != productId )
			return false;

		// The stored data is copied in before the null check, so a partial record still replaces
		// this info's user id and code.
		userId = stored.getUserId();
		activationCode = stored.getActivationCode();

		return userId != null && activationCode != null;
	}
}
