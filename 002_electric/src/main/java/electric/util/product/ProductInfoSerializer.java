package electric.util.product;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

/**
 * Reads and saves the activation data kept in the product element of config.xml:
 * <pre>
 * &lt;product&gt;
 *   &lt;config&gt;configurator class&lt;/config&gt;
 *   &lt;name&gt;product name&lt;/name&gt;
 *   &lt;productId&gt;product id&lt;/productId&gt;
 *   &lt;userId&gt;user id&lt;/userId&gt;
 *   &lt;activationCode&gt;activation code&lt;/activationCode&gt;
 * &lt;/product&gt;
 * </pre>
 */
public class ProductInfoSerializer
{
	/**
	 * Returns the stored info, with id 0 and no activation data when none was saved, or null
	 * when the document has no product element.
	 */
	public static ProductInfo readProductInfo( Document document )
	{
		Element product = document.getRoot().getElement( "product" );
		if ( product == null )
			return null;

		String id = product.getTrimTextString( "productId" );
		// A missing productId reads as 0 and a non-numeric one throws NumberFormatException.
		// Versions are not stored, so they read as 0.
		ProductInfo info = new ProductInfo( product.getTrimTextString( "name" ), id == null ? 0 : Integer.parseInt( id ), 0, 0, 0 );
		info.setUserId( product.getTrimTextString( "userId" ) );
		info.setActivationCode( product.getTrimTextString( "activationCode" ) );

		return info;
	}

	/**
	 * Writes the name, id and activation data of info into the product element of the
	 * config.xml in use and saves it.
	 */
	public static void saveProductInfo( ProductInfo info ) throws Exception
	{
		Document document = ProductUtils.getConfigDocument();
		Element product = document.getRoot().getElement( "product" );
		// Here a missing product element is an error, unlike in readProductInfo, since there is
		// nowhere to write the values.
		if ( product == null )
			throw new ParseException( "product element is missing from config.xml" );

		// The document is changed in memory first; only saveConfigDocument below writes it back.
		product.setText( "name", info.getName() );
		product.setText( "productId", String.valueOf( info.getProductId() ) );
		product.setText( "userId", info.getUserId() );
		product.setText( "activationCode", info.getActivationCode() );

		ProductUtils.saveConfigDocument( document );
	}
}
