package electric.uddi.client;

import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IUDDIConstants;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.RelatedBusinessInfo;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.Service;
import electric.uddi.ServiceInfo;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.util.IInquire;
import electric.uddi.util.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Every public finder and getter turns a request into a LiteralWriter, sends it through the shared
 * UDDIClient to one endpoint, and reads the typed result list back.
 */
public final class InquireClient implements IInquire, IUDDIConstants {
    private UDDIClient client;
    private SOAPReference reference;

    public InquireClient(UDDIClient client, XURL endpoint) {
        this.client = client;
        reference = new SOAPHTTPReference(endpoint);
    }

    /*
     * sends the request through the UDDI client and returns the response reader
     */
    private IReader invoke(IWriter out, String generic) throws UDDIException {
        // The generic version is passed through unchanged; whatever handling it gets is up to the
        // UDDIClient.
        return client.invoke(reference, out, generic);
    }

    /**
     * Find businesses whose names match the partial name specified.
     *
     * @param name the partial name of the business to be found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinesses(String name, Qualifier qualifier, String generic) throws UDDIException {
        // A single name goes through the list variant so it receives the same 1 to 5 name check.
        return findBusinessesByNames(new String[]{name}, qualifier, generic);
    }

    /**
     * Finds businesses whose names match one of the partial names specified.
     * The list of names is manditory and its other parameters are optional.
     *
     * @param names the array of partial names of the businesses to be found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinessesByNames(String[] names, Qualifier qualifier, String generic) throws UDDIException {
        try {
            // Validation runs before any request is built, so an empty or oversized list fails
            // without contacting the registry.
            checkNames(names);

            LiteralWriter out = new LiteralWriter("find_business");
            UDDIUtil.writeStringList(out, "name", names);

            return findBusinesses(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            // UDDIExceptions are rethrown as they are so their disposition report survives; only
            // IOExceptions are wrapped, losing the original exception and keeping its text under
            // errno 1.
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds businesses with the given identifiers.
     *
     * @param identifiers the array of Identifier's of the businesses to be
     *                    found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinesses(Identifier[] identifiers, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_business");
            Identifier.writeList(out, identifiers);

            return findBusinesses(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Find businesses that match the given set of Category's.
     *
     * @param categorys the array of Category's to match against businesses to
     *                  be found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinesses(Category[] categorys, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_business");
            Category.writeList(out, categorys);

            return findBusinesses(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Find the set of businesses that make use of a given set of tModel
     * keys.
     *
     * @param keys the array of tModelKey's to identify businesses to be found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinessesByTModelKeys(String[] keys, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_business");
            TModel.writeKeyList(out, keys);

            return findBusinesses(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Find businesses using a list of DiscoveryURL's.
     *
     * @param urls the array of DiscoveryURL's to match against the businesses
     *             to be found
     * @return a BusinessInfos result holding the list of selected
     *         BusinessInfo's
     */
    public BusinessInfos findBusinesses(DiscoveryURL[] urls, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_business");
            DiscoveryURL.writeList(out, urls);

            return findBusinesses(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /*
     * appends the qualifier, sends the find_business request and reads the businessInfos
     */
    private BusinessInfos findBusinesses(IWriter out, Qualifier qualifier, String generic) throws UDDIException, IOException {
        // The qualifier is written after the search criteria that the public caller already
        // appended, so element order in the request follows the call order here.
        if (qualifier != null)
            qualifier.write(out);

        IReader in = invoke(out, generic).getReader("businessInfos");

        // Only the exact string "true" marks the result as truncated; a missing attribute or any
        // other value means not truncated.
        boolean truncated = "true".equals(in.readAttributeValue("truncated"));

        // The element class is resolved lazily and cached in a static field; concurrent first
        // calls may both load it, which yields the same Class.
        return new BusinessInfos((BusinessInfo[]) UDDIUtil.readList(in, businessInfoClass == null ? (businessInfoClass = loadClass("electric.uddi.BusinessInfo")) : businessInfoClass), truncated);
    }

    /**
     * Get detail information for all Business records passed using their keys.
     *
     * @param businessKeys the array of business keys of the businesses to be
     *                     retrieved
     * @return a Businesses result holding the list of the retrieved Business
     *         objects
     */
    public Businesses getBusinesses(String[] businessKeys, String generic) throws UDDIException {
        IWriter out = new LiteralWriter("get_businessDetail");

        // One businessKey element is written per key in array order; an empty array sends a
        // request with no keys and a null array throws NullPointerException.
        for (int i = 0; i < businessKeys.length; i++)
            out.writeString("businessKey", businessKeys[i]);

        IReader in = invoke(out, generic);

        return new Businesses((Business[]) UDDIUtil.readList(in, businessClass == null ? (businessClass = loadClass("electric.uddi.Business")) : businessClass));
    }

    /**
     * Gets detail information for all Business records that match the given
     * business keys supplied.
     *
     * @param businessKeys the array of business keys of businesses being
     *                     retrieved.
     * @return a Businesses result holding the list of the retrieved Business
     *         objects
     */
    public Businesses getBusinessesExtended(String[] businessKeys, String generic) throws UDDIException {
        IWriter out = new LiteralWriter("get_businessDetailExt");

        for (int i = 0; i < businessKeys.length; i++)
            out.writeString("businessKey", businessKeys[i]);

        IReader in = invoke(out, generic);

        return new Businesses((Business[]) UDDIUtil.readList(in, businessClass == null ? (businessClass = loadClass("electric.uddi.Business")) : businessClass));
    }

    /**
     * Finds businesses that are related to a particular business.
     *
     * @param businessKey  the key of the business to related businesses will be
     *                     found for
     * @param keyedRef     if not null, the reference used to identify the
     *                     relationship
     * @return a RelatedBusinessInfos result holding a list of
     *         RelatedBusinessInfo's
     */
    public RelatedBusinessInfos findRelatedBusinesses(String businessKey,
                                                      Identifier keyedRef,
                                                      Qualifier qualifier,
                                                      String generic) throws UDDIException {
        try {
            IWriter out = new LiteralWriter("find_relatedBusinesses");

            // Here the qualifier is written before the business key, unlike the shared find
            // helpers, which append it after the criteria.
            if (qualifier != null)
                qualifier.write(out);

            out.writeString("businessKey", businessKey);

            // A null keyedRef omits the relationship filter entirely.
            if (keyedRef != null)
                keyedRef.write(out);

            IReader in = invoke(out, generic).getReader("relatedBusinessInfos");

            boolean truncated = "true".equals(in.readAttributeValue("truncated"));

            return new RelatedBusinessInfos((RelatedBusinessInfo[]) UDDIUtil.readList(in, relatedBusinessInfoClass == null ? (relatedBusinessInfoClass = loadClass("electric.uddi.RelatedBusinessInfo")) : relatedBusinessInfoClass), truncated);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds BusinessService's with service names matching the given name.
     *
     * @param businessKey the key of the business having services to match
     * @param name        the name of services to match
     * @return a ServiceInfos result holding the list of the retrieved
     *         ServiceInfo objects
     */
    public ServiceInfos findServices(String businessKey,
                                     String name,
                                     Qualifier qualifier,
                                     String generic) throws UDDIException {
        // Wrapping the single name keeps it under the same 1 to 5 name check as the list form.
        return findServicesByNames(businessKey, new String[]{name}, qualifier, generic);
    }

    /**
     * Finds BusinessService's with service names matching one of the names in a
     * list of names.
     *
     * @param businessKey the key of the business having services to match
     * @param names       the array of names of services to match
     * @return a ServiceInfos result holding the list of the retrieved
     *         ServiceInfo objects
     */
    public ServiceInfos findServicesByNames(String businessKey,
                                            String[] names,
                                            Qualifier qualifier,
                                            String generic) throws UDDIException {
        try {
            checkNames(names);

            LiteralWriter out = new LiteralWriter("find_service");

            UDDIUtil.writeStringList(out, "name", names);

            return findServices(businessKey, out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds BusinessService's that match the given Category's.
     *
     * @param businessKey the business to search in
     * @param categorys   the array of Category's to match against
     * @return a ServiceInfos result holding the list of the retrieved
     *         ServiceInfo objects
     */
    public ServiceInfos findServices(String businessKey,
                                     Category[] categorys,
                                     Qualifier qualifier,
                                     String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_service");

            Category.writeList(out, categorys);

            return findServices(businessKey, out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds the set of BusinessService's based on the presence of a particular
     * set of tModel keys.
     *
     * @param businessKey the business to search in
     * @param tModelKeys  the array of tModelKeys
     * @return a ServiceInfos result holding the list of the retrieved
     *         ServiceInfo objects
     */
    public ServiceInfos findServicesByTModelKeys(String businessKey,
                                                 String[] tModelKeys,
                                                 Qualifier qualifier,
                                                 String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_service");

            TModel.writeKeyList(out, tModelKeys);

            return findServices(businessKey, out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /*
     * appends the qualifier and business key, sends the find_service request and reads the serviceInfos
     */
    private ServiceInfos findServices(String businessKey, IWriter out, Qualifier qualifier, String generic) throws UDDIException, IOException {
        if (qualifier != null)
            qualifier.write(out);

        // The business key is an attribute of the request element, so it may be added after child
        // elements; a null key is passed to the writer as is.
        out.writeAttribute("businessKey", businessKey);

        IReader in = invoke(out, generic).getReader("serviceInfos");

        boolean truncated = "true".equals(in.readAttributeValue("truncated"));

        return new ServiceInfos((ServiceInfo[]) UDDIUtil.readList(in, serviceInfoClass == null ? (serviceInfoClass = loadClass("electric.uddi.ServiceInfo")) : serviceInfoClass), truncated);
    }

    /**
     * Retrieves the details for an ordered list of service keys.
     *
     * @param serviceKeys an array of unique key values that represent one or
     *                    more businessServices
     * @return a Services result holding the list of the retrieved Service
     *         objects
     */
    public Services getServices(String[] serviceKeys, String generic) throws UDDIException {
        IWriter out = new LiteralWriter("get_serviceDetail");

        for (int i = 0; i < serviceKeys.length; i++)
            out.writeString("serviceKey", serviceKeys[i]);

        IReader in = invoke(out, generic);

        return new Services((Service[]) UDDIUtil.readList(in, serviceClass == null ? (serviceClass = loadClass("electric.uddi.Service")) : serviceClass));
    }

    /**
     * Finds binding templates using the specified information.
     *
     * @param serviceKey the service containing the binding templates to find
     * @param tModelKeys array of tModel keys that serve as search criteria
     * @return a Bindings result holding the list of the retrieved Binding
     *         objects
     */
    public Bindings findBindings(String serviceKey, String[] tModelKeys, Qualifier qualifier, String generic) throws UDDIException {
        try {
            IWriter out = new LiteralWriter("find_binding");

            if (qualifier != null)
                qualifier.write(out);

            // The service key is written as an attribute; the tModel keys follow as the search
            // criteria.
            out.writeAttribute("serviceKey", serviceKey);

            TModel.writeKeyList(out, tModelKeys);

            IReader in = invoke(out, generic);

            return new Bindings((Binding[]) UDDIUtil.readList(in, bindingClass == null ? (bindingClass = loadClass("electric.uddi.Binding")) : bindingClass));
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Retrieves the details for an ordered list of binding keys.
     *
     * @param bindingKeys a list of unique key values for one or more binding
     *                    templates
     * @return a Bindings result holding the list of the retrieved Binding
     *         objects
     */
    public Bindings getBindings(String[] bindingKeys, String generic) throws UDDIException {
        try {
            IWriter out = new LiteralWriter("get_bindingDetail");

            // getBindings and getTModels catch only UDDIException, so any checked IOException from
            // writing must be absent from these calls.
            for (int i = 0; i < bindingKeys.length; i++)
                out.writeString("bindingKey", bindingKeys[i]);

            IReader in = invoke(out, generic);

            return new Bindings((Binding[]) UDDIUtil.readList(in, bindingClass == null ? (bindingClass = loadClass("electric.uddi.Binding")) : bindingClass));
        }
        catch (UDDIException ex) {
            throw ex;
        }
    }

    /**
     * Finds tModels matching the specified information.
     *
     * @param name      The name of the tModel(s) to be found
     * @param qualifier the qualifier specifying sort order and max results
     * @return a TModelInfos result holding the list of the retrieved
     *         TModelInfo objects
     */
    public TModelInfos findTModels(String name, Qualifier qualifier, String generic) throws UDDIException {
        try {
            IWriter out = new LiteralWriter("find_tModel");

            out.writeString("name", name);

            return findTModels(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds the tModels that match the given collection of identifiers.
     *
     * @param identifiers an array of identifiers
     * @param qualifier   the qualifier specifying sort order and max results
     * @return a TModelInfos result holding the list of the retrieved
     *         TModelInfo objects
     */
    public TModelInfos findTModels(Identifier[] identifiers, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_tModel");

            Identifier.writeList(out, identifiers);

            return findTModels(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /**
     * Finds the tModels that match the given Category's.
     */
    public TModelInfos findTModels(Category[] categorys, Qualifier qualifier, String generic) throws UDDIException {
        try {
            LiteralWriter out = new LiteralWriter("find_tModel");

            Category.writeList(out, categorys);

            return findTModels(out, qualifier, generic);
        }
        catch (UDDIException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new UDDIException(ex.toString());
        }
    }

    /*
     * appends the qualifier, sends the find_tModel request and reads the tModelInfos;
     * an empty result is returned when the response has no tModelInfos
     */
    private TModelInfos findTModels(IWriter out, Qualifier qualifier, String generic) throws UDDIException, IOException {
        if (qualifier != null)
            qualifier.write(out);

        IReader in = invoke(out, generic).getReader("tModelInfos");

        // A response without tModelInfos gives an empty result instead of a null reader failure;
        // the other finders lack this check and would fail on such a response.
        if (in == null)
            return new TModelInfos();

        boolean truncated = "true".equals(in.readAttributeValue("truncated"));

        return new TModelInfos((TModelInfo[]) UDDIUtil.readList(in, tModelInfoClass == null ? (tModelInfoClass = loadClass("electric.uddi.TModelInfo")) : tModelInfoClass), truncated);
    }

    /**
     * Retrieves the details for an ordered list of tModel keys.
     *
     * @param tModelKeys array of tModel keys
     * @return a TModels result holding the list of the retrieved TModel objects
     */
    public TModels getTModels(String[] tModelKeys, String generic) throws UDDIException {
        try {
            IWriter out = new LiteralWriter("get_tModelDetail");

            for (int i = 0; i < tModelKeys.length; i++)
                out.writeString("tModelKey", tModelKeys[i]);

            IReader in = invoke(out, generic);

            return new TModels((TModel[]) UDDIUtil.readList(in, tModelClass == null ? (tModelClass = loadClass("electric.uddi.TModel")) : tModelClass));
        }
        catch (UDDIException ex) {
            throw ex;
        }
    }

    /*
     * rejects an empty name list and more than five names
     */
    private void checkNames(String[] names) throws UDDIException {
        // Error 10050 (E_unsupported) is reported for an empty list and 10030 (E_tooManyOptions)
        // for more than five names; a null array throws NullPointerException.
        if (names.length == 0)
            throw new UDDIException(E_unsupported);

        // Exactly five names are accepted; six is the first rejected count.
        if (names.length > UDDI_MAX_NAMES)
            throw new UDDIException(E_tooManyOptions);
    }

    /**
     * loads the named class
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // A missing result class is treated as a broken installation and escalates to an Error
            // rather than a UDDIException.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /*
     * class variables
     */
    static Class businessInfoClass;
    static Class businessClass;
    static Class relatedBusinessInfoClass;
    static Class serviceInfoClass;
    static Class serviceClass;
    static Class bindingClass;
    static Class tModelInfoClass;
    static Class tModelClass;
}
