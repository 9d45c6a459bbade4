package electric.xml.io.schema;

/**
 * The XML schema versions known to the platform, the default one, and the platform's own
 * namespaces: the tme namespace, the map namespace (prefix + "schema/") and the prefix of
 * the namespaces made from java packages (prefix + "package/").
 */
public final class SchemaProperties
{
	private static final String NAMESPACE_PREFIX = "http://www.electric.example/";

	/**
	 * Newest version first. The initial default and setDefaultSchema(null) both take the first
	 * entry.
	 */
	private static String[] xsds = new String[]{ "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema" };
	/**
	 * Set once from the initial array. A later setXSDS does not change it.
	 */
	private static String defaultSchema = xsds[ 0 ];
	private static String tmeNamespace;
	private static String tmeMap;
	private static String tmePackage;

	static
	{
		// Runs at class load, so the tme names are set before any getter is called.
		setNamespaces( NAMESPACE_PREFIX );
	}

	public static String[] getXSDS()
	{
		// Returns the array itself, so a caller that changes it changes the known versions.
		return xsds;
	}

	public static void setXSDS( String[] schemas )
	{
		xsds = schemas;
	}

	public static String getDefaultSchema()
	{
		return defaultSchema;
	}

	/**
	 * A null schema sets the first of the known schema versions.
	 */
	public static void setDefaultSchema( String schema )
	{
		defaultSchema = schema == null ? xsds[ 0 ] : schema;
	}

	public static String getTmeNamespace()
	{
		return tmeNamespace;
	}

	public static String getTmeMap()
	{
		return tmeMap;
	}

	public static String getTmePackage()
	{
		return tmePackage;
	}

	/**
	 * Derives the tme, map and package namespaces from the prefix, which ends with '/'.
	 */
	public static void setNamespaces( String prefix )
	{
		tmeNamespace = prefix;
		// e.g. prefix "p/" gives "p/schema/" and "p/package/". A prefix without the '/' gives
		// "pschema/".
		tmeMap = prefix + "schema/";
		tmePackage = prefix + "package/";
	}
}
