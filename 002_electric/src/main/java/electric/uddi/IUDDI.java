/*
 * Declares the client's view of a UDDI registry. The find methods take a Qualifier and return
 * summary wrappers. The get methods turn keys into full entries. The save methods take objects or
 * String documents and return entries. The delete methods take keys and return nothing.
 * Authorization, the registered summary and publisher assertions have their own calls.
 */
package electric.uddi;

/**
 * The operations of a UDDI registry as a client offers them: finding and getting businesses,
 * services, binding templates and tModels, publishing and deleting them, logging in and out,
 * and publisher assertions. Every call reports a registry error as a UDDIException.
 */
public interface IUDDI
{
	/**
	 * The findBusinesses overloads differ only in what they match on: one name, identifiers,
	 * categories or discovery URLs; each returns a BusinessInfos whose truncated flag marks an
	 * incomplete list.
	 */
	public BusinessInfos findBusinesses( String name, Qualifier qualifier ) throws UDDIException;

	/**
	 * Names and tModel keys are both String arrays, so these two searches need their own method
	 * names instead of being overloads of findBusinesses.
	 */
	public BusinessInfos findBusinessesByNames( String[] names, Qualifier qualifier ) throws UDDIException;

	public BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException;

	public BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier ) throws UDDIException;

	public BusinessInfos findBusinessesByTModelKeys( String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	public BusinessInfos findBusinesses( DiscoveryURL[] discoveryURLs, Qualifier qualifier ) throws UDDIException;

	/**
	 * The plural get methods take several keys and return a wrapper whose list holds the entries;
	 * the singular forms take one key and return one entry.
	 */
	public Businesses getBusinesses( String[] businessKeys ) throws UDDIException;

	public Business getBusiness( String businessKey ) throws UDDIException;

	/**
	 * The Extended variants have the same parameters and result types as getBusinesses and
	 * getBusiness.
	 */
	public Businesses getBusinessesExtended( String[] businessKeys ) throws UDDIException;

	public Business getBusinessExtended( String businessKey ) throws UDDIException;

	public Businesses saveBusinesses( Business[] businesses ) throws UDDIException;

	public Business saveBusiness( Business business ) throws UDDIException;

	/**
	 * These overloads take each business as a document String rather than a Business object; the
	 * tModel save methods offer the same choice.
	 */
	public Businesses saveBusinesses( String[] businessDocuments ) throws UDDIException;

	public Business saveBusiness( String businessDocument ) throws UDDIException;

	public void deleteBusinesses( String[] businessKeys ) throws UDDIException;

	public void deleteBusiness( String businessKey ) throws UDDIException;

	/**
	 * Related businesses are searched from one business key and a single Identifier as the keyed
	 * reference.
	 */
	public RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier qualifier ) throws UDDIException;

	/**
	 * The service finds take the key of a business as their first argument, then what to match on.
	 */
	public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier ) throws UDDIException;

	public ServiceInfos findServicesByNames( String businessKey, String[] names, Qualifier qualifier ) throws UDDIException;

	public ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifier ) throws UDDIException;

	public ServiceInfos findServicesByTModelKeys( String businessKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	public Services getServices( String[] serviceKeys ) throws UDDIException;

	public Service getService( String serviceKey ) throws UDDIException;

	public Services saveServices( Service[] services ) throws UDDIException;

	public Service saveService( Service service ) throws UDDIException;

	public void deleteServices( String[] serviceKeys ) throws UDDIException;

	public void deleteService( String serviceKey ) throws UDDIException;

	/**
	 * findBindings returns Bindings, which has no truncated flag, unlike the Infos results of the
	 * other finds.
	 */
	public Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier ) throws UDDIException;

	public Bindings getBindings( String[] bindingKeys ) throws UDDIException;

	public Binding getBinding( String bindingKey ) throws UDDIException;

	public Bindings saveBindings( Binding[] bindings ) throws UDDIException;

	public Binding saveBinding( Binding binding ) throws UDDIException;

	public void deleteBindings( String[] bindingKeys ) throws UDDIException;

	public void deleteBinding( String bindingKey ) throws UDDIException;

	public TModelInfos findTModels( String name, Qualifier qualifier ) throws UDDIException;

	public TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException;

	public TModelInfos findTModels( Category[] categories, Qualifier qualifier ) throws UDDIException;

	public TModels getTModels( String[] tModelKeys ) throws UDDIException;

	public TModel getTModel( String tModelKey ) throws UDDIException;

	public TModels saveTModels( TModel[] tModels ) throws UDDIException;

	public TModel saveTModel( TModel tModel ) throws UDDIException;

	public TModels saveTModels( String[] tModelDocuments ) throws UDDIException;

	public TModel saveTModel( String tModelDocument ) throws UDDIException;

	public void deleteTModels( String[] tModelKeys ) throws UDDIException;

	public void deleteTModel( String tModelKey ) throws UDDIException;

	/**
	 * getAuthorization takes a user id and a password; discardAuthorization takes no arguments.
	 */
	public Authorization getAuthorization( String userId, String password ) throws UDDIException;

	public void discardAuthorization() throws UDDIException;

	/**
	 * The result holds two arrays, businessInfos and tModelInfos.
	 */
	public Registered getRegistered() throws UDDIException;

	public void addAssertions( Assertion[] assertions ) throws UDDIException;

	public void deleteAssertions( Assertion[] assertions ) throws UDDIException;

	public Assertion[] getAssertions() throws UDDIException;

	/**
	 * setAssertions takes an array of Assertion and returns another array of Assertion.
	 */
	public Assertion[] setAssertions( Assertion[] assertions ) throws UDDIException;

	/**
	 * The report is filtered by the completion status String passed in.
	 */
	public AssertionStatus[] getAssertionStatusReport( String completionStatus ) throws UDDIException;
}
