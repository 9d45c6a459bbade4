package electric.util.product;

import electric.xml.Document;

/**
 * A product configurator, named by the config element of the product element in config.xml
 * and created by ProductUtils through its public no-arg constructor.
 */
public interface IProductConfig
{
	/**
	 * Applies the settings of the config document read from path; startServices is true when
	 * the common configuration is in use.
	 */
	public void configure( Document document, String path, boolean startServices ) throws Throwable;

	/**
	 * The name, id and version of the product this configurator sets up.
	 */
	public ProductInfo getProductInfo();

	/**
	 * Returns text added to the product description, or null.
	 */
	public String getExtraDescription();
}
