/*
 * Wraps UDDI errors as SOAP exceptions whose detail element holds a UDDI disposition report. A
 * static table built once at class load maps each error number to a code and reason text.
 * newDispositionReport turns a table entry into a report element, and the constructors attach it
 * inside a detail element. The getters read the number, code, text and operator back out of that
 * report with XPath, and setVersion stamps it with a UDDI version and namespace.
 */
package electric.uddi;

import electric.soap.SOAPException;
import electric.util.product.Product;
import electric.xml.Element;
import electric.xml.XPath;

import java.util.Hashtable;

/**
 * signaled whenever a UDDI error occurs connecting to or interacting with a
 * UDDI registry.
 *
 * <p/>
 * UDDIException extends SOAPException by carrying a disposition report in
 * its detail element.
 *
 * @see SOAPException
 */
public class UDDIException extends SOAPException implements IUDDIConstants {
    /**
     * map of Integer error numbers to String[] { error code, error reason }
     */
    private final static Hashtable exceptions = new Hashtable();

    static {
        // Runs after the exceptions field is created and before any constructor can call
        // getDetail, so every lookup in newDispositionReport sees the full table.
        initializeExceptions();
    }

    /**
     * constructs a new UDDIException with a detail string
     */
    public UDDIException(String detail) {
        // The caller's text goes to the superclass, while the detail element carries a generic
        // E_other report, so getErrno, getErrCode and getErrInfo still have a report to read.
        super(detail, "Client", null, getDetail(E_other));
    }

    /**
     * constructs a new UDDIException with a detail string
     */
    public UDDIException(String detail, String version) {
        this(detail);
        // Runs after this(detail) has attached the report, so setVersion finds a dispositionReport
        // to stamp.
        setVersion(version);
    }

    /**
     * constructs a new UDDIException with a standard errno
     */
    public UDDIException(int errno) {
        // The message is always the fixed text "Client Error"; the specific code and reason come
        // from the table entry for errno, which must be registered in initializeExceptions.
        super("Client Error", "Client", null, getDetail(errno));
    }

    /**
     * constructs a new UDDIException with a standard errno
     */
    public UDDIException(int errno, String version) {
        this(errno);
        setVersion(version);
    }

    /**
     * constructs a new UDDIException with Element detail which should be a
     * disposition report
     */
    public UDDIException(Element detail) {
        // Accepts a detail element from elsewhere, such as a registry's fault, whose shape is not
        // known in advance.
        super(detail);

        // The null test must come first, because getDispositionReport dereferences detail. A
        // missing detail, or one without a dispositionReport child, is replaced by an E_other
        // report, so the getters always have a report to read right after construction.
        if (this.detail == null || getDispositionReport() == null)
            this.detail = getDetail(E_other);
    }

    /**
     * constructs a new UDDIException with Element detail which should be a
     * disposition report
     */
    public UDDIException(Element detail, String version) {
        this(detail);
        setVersion(version);
    }

    /**
     * constructs a new UDDIException with the message of a throwable
     */
    public UDDIException(Throwable t) {
        // Only the throwable's message is kept, and it may be null; the detail is the generic
        // E_other report.
        super(t.getMessage(), "Client", null, getDetail(E_other));
    }

    /**
     * constructs a new UDDIException with the message of a throwable
     */
    public UDDIException(Throwable t, String version) {
        this(t);
        setVersion(version);
    }

    /**
     * Formats as "UDDIException( errno: code, text )"; for a string-constructed exception this
     * gives the E_other number, then "E_other, wraps another exception.". Every getter it calls
     * requires a dispositionReport child.
     */
    @Override
    public String toString() {
        return new StringBuffer().append("UDDIException( ").append(getErrno()).append(": ").append(getErrCode()).append(", ").append(getErrInfo()).append(" )").toString();
    }

    /**
     * builds a &quot;detail&quot; Element containing a standard disposition
     * report.
     */
    private static Element getDetail(int errno) {
        // The wrapper is named "detail" and holds the report as a direct child, which is where
        // getDispositionReport looks for it.
        Element detail = new Element("detail");
        detail.addElement(newDispositionReport(errno));
        return detail;
    }

    /**
     * constructs a disposition report element out of a standard error detail
     */
    public static Element newDispositionReport(int errno) {
        // The key is boxed the same way as in addException, so Hashtable equality finds the entry.
        // An errno that was never registered gives null here, and the errorInfo[0] access below
        // then throws NullPointerException.
        String[] errorInfo = (String[]) exceptions.get(new Integer(errno));
        // The element is created without a name and named "dispositionReport" after its operator
        // attribute is set. Both happen before it is returned.
        Element dispositionReport = new Element();

        // The operator attribute is "GLUE/" followed by the product version from the global
        // product configuration, so every report built in one process carries the same operator.
        String version = Product.getProductConfig().getProductInfo().getVersion();

        dispositionReport.setAttribute("operator", "GLUE/" + version);
        dispositionReport.setName("dispositionReport");
        // Builds dispositionReport/result@errno/errInfo@errCode with the reason as the errInfo
        // text. getErrno, getErrCode and getErrInfo read back exactly these paths, so a change to
        // this layout must be matched in their XPath expressions.
        Element result = dispositionReport.addElement("result");
        result.setAttribute("errno", Integer.toString(errno));
        Element errInfo = result.addElement("errInfo");
        errInfo.setAttribute("errCode", errorInfo[0]);
        errInfo.setText(errorInfo[1]);

        return dispositionReport;
    }

    /**
     * returns the disposition report element of the UDDI exception
     */
    public Element getDispositionReport() {
        // Returns null if detail has no child of that name. The constructors prevent this at build
        // time, and setVersion checks for it.
        return detail.getElement("dispositionReport");
    }

    /**
     * returns the disposition error number of the UDDI exception
     */
    public int getErrno() {
        // Integer.parseInt throws NumberFormatException if a report taken from an element lacks a
        // numeric result/@errno attribute, because the attribute is not validated on input.
        return Integer.parseInt(getDispositionReport().getAttributeValue(new XPath("result/@errno")));
    }

    /**
     * returns the disposition error code of the UDDI exception
     */
    public String getErrCode() {
        return getDispositionReport().getAttributeValue(new XPath("result/errInfo/@errCode"));
    }

    /**
     * returns the disposition error info of the UDDI exception
     */
    public String getErrInfo() {
        return getDispositionReport().getTextString(new XPath("result/errInfo"));
    }

    /**
     * returns the operator of the disposition element
     */
    public String getOperator() {
        // newDispositionReport writes the operator on the dispositionReport child of the detail.
        return getDispositionReport().getAttributeValue("operator");
    }

    /**
     * sets the version of the UDDI disposition element
     */
    public void setVersion(String version) {
        // Fetches the report again each time, so a detail replaced by the Element constructor's
        // fallback is the one that gets stamped.
        Element dispositionReport = getDispositionReport();

        // With no report there is nothing to version, and the call returns quietly.
        if (dispositionReport == null) return;

        // The generic attribute is written before version is tested, so a null version leaves the
        // attribute set and then throws NullPointerException on the equals call.
        dispositionReport.setAttribute("generic", version);
        // Only the exact string "1.0" selects the urn:uddi-org:api namespace; any other value,
        // such as "2.0" or "3.0", selects urn:uddi-org:api_v2. The namespace is set as the
        // default, with an empty prefix.
        dispositionReport.setNamespace("", version.equals("1.0") ? "urn:uddi-org:api" : "urn:uddi-org:api_v2");
    }

    /**
     * Registers the error table once, from the static initializer. Each entry's code string
     * repeats its constant's name, and its text is the reason that newDispositionReport puts into
     * errInfo. The table must hold E_other, because the constructors fall back to it.
     */
    private static void initializeExceptions() {
        addException(E_other,
                "E_other",
                "wraps another exception.");

        // E_assertionNotFound
        addException(E_assertionNotFound,
                "E_assertionNotFound",
                "signifies that a particular publisher assertion (consisting of two businessKey values, " +
                "and a keyed reference with three components) cannot be identified in a save or delete operation.");

        // E_authTokenExpired
        addException(E_authTokenExpired,
                "E_authTokenExpired",
                "signifies that the authentication token information has timed out.");

        // E_authTokenRequired
        addException(E_authTokenRequired,
                "E_authTokenRequired",
                "signifies that an invalid authentication token was passed to an API call that " +
                "requires authentication.");

        // E_accountLimitExceeded
        addException(E_accountLimitExceeded,
                "E_accountLimitExceeded",
                "signifies that a save request exceeded the quantity limits for a given structure type.");

        // E_busy
        addException(E_busy,
                "E_busy",
                "signifies that the request cannot be processed at the current time.");

        // E_categorizationNotAllowed
        addException(E_categorizationNotAllowed,
                "E_categorizationNotAllowed",
                "restrictions have been placed by the on the types of information " +
                "that can categorized within a specific taxonomy. The data provided does not conform to the " +
                "restrictions placed on the category used. Used with categorization only.");

        // E_fatalError
        addException(E_fatalError,
                "E_fatalError",
                "signifies that a serious technical error has occurred while processing " +
                "the request.");

        // E_invalidKeyPassed
        addException(E_invalidKeyPassed,
                "E_invalidKeyPassed",
                "signifies that the uuid_key value passed did not match with any known key " +
                "values. The details on the invalid key will be included in the dispositionReport structure.");

        // E_invalidProjection
        addException(E_invalidProjection,
                "E_invalidProjection",
                "signifies that an attempt was made to save a businessEntity containing a service " +
                "projection that does not match the businessService being projected. The serviceKey of " +
                "at least one such businessService will be included in the dispositionReport.");

        // E_invalidCategory
        addException(E_invalidCategory,
                "E_invalidCategory",
                "signifies that the given keyValue did not correspond to a category within " +
                "the taxonomy identified by the tModelKey. Used with categorization only.");

        // E_invalidCompletionStatus
        addException(E_invalidCompletionStatus,
                "E_invalidCompletionStatus",
                "signifies that one of assertion status values passed is unrecognized. The completion " +
                "status that caused the problem will be clearly indicated in the error text.");

        // E_invalidURLPassed
        addException(E_invalidURLPassed,
                "E_invalidURLPassed",
                "signifies that an error occurred during processing of a save function involving " +
                "accessing data from a remote URL. The details of the HTTP Get report will be included in " +
                "the dispositionReport structure.");

        // E_invalidValue
        addException(E_invalidValue,
                "E_invalidValue",
                "a value that was passed in a keyValue attribute did not pass validation. This applies to " +
                "checked categorizations, identifiers and other validated code lists. The error text will " +
                "clearly indicate the key and value combination that failed validation.");

        // E_keyRetired
        addException(E_keyRetired,
                "E_keyRetired",
                "signifies that a uuid_key value passed has been removed from the registry. " +
                "While the key was once valid as an accessor, and is still possibly valid, the publisher " +
                "has removed the information referenced by the uuid_key passed.");

        // E_languageError
        addException(E_languageError,
                "E_languageError",
                "signifies that an error was detected while processing elements that were " +
                "annotated with xml:lang qualifiers. Presently, only the description element supports " +
                "xml:lang qualifiacations.");

        // E_messageTooLarge
        addException(E_messageTooLarge,
                "E_messageTooLarge",
                "signifies that the message is too large. The upper limit will be clearly indicated in the " +
                "error text.");

        // E_nameTooLong
        addException(E_nameTooLong,
                "E_nameTooLong",
                "signifies that the partial name value passed exceeds the maximum name length " +
                "designated by the policy of an implementation or Operator Site.");

        // E_operatorMismatch
        addException(E_operatorMismatch,
                "E_operatorMismatch",
                "signifies that an attempt was made to use the publishing API to change data " +
                "that is mastered at another Operator Site. This error is only relevant to the public " +
                "Operator Sites and does not apply to other UDDI compatible registries.");

        // E_publisherCancelled
        addException(E_publisherCancelled,
                "E_publisherCancelled",
                "the target publisher cancelled the custody transfer operation.");

        // E_requestDenied
        addException(E_requestDenied,
                "E_requestDenied",
                "a custody transfer request has been refused.");

        // E_secretUnknown
        addException(E_secretUnknown,
                "E_secretUnknown",
                "the target publisher was unable to match the shared secret and the five (5) attempt limit was " +
                "exhausted. The target operator automatically cancelled the transfer operation.");

        // E_success
        addException(E_success,
                "E_success",
                "signifies no failure occurred. This return code is used with the " +
                "dispositionReport for reporting results from requests with no natural response document.");

        // E_tooManyOptions
        addException(E_tooManyOptions,
                "E_tooManyOptions",
                "signifies that incompatible arguments were passed.");

        // E_transferAborted
        addException(E_transferAborted,
                "E_transferAborted",
                "signifies that a custody transfer request will not succeed.");

        // E_unrecognizedVersion
        addException(E_unrecognizedVersion,
                "E_unrecognizedVersion",
                "signifies that the value of the generic attribute passed is unsupported by " +
                "the Operator Instance being queried.");

        // E_unknownUser
        addException(E_unknownUser,
                "E_unknownUser",
                "signifies that the user ID and password pair passed in a get_authToken " +
                "message is not known to the Operator Site or is not valid.");

        // E_unsupported
        addException(E_unsupported,
                "E_unsupported",
                "signifies that the implementor does not support a feature or API.");

        // E_userMismatch
        addException(E_userMismatch,
                "E_userMismatch",
                "signifies that an attempt was made to use the publishing API to change data " +
                "that is controlled by another party. In certain cases, E_operatorMismatch takes precedence in reporting an error.");

        // E_valueNotAllowed
        addException(E_valueNotAllowed,
                "E_valueNotAllowed",
                "signifies that a value did not pass validation because of contextual issues. The value " +
                "may be valid in some contexts, but not in the context used. The error text may contain " +
                "information about the contextual problem.");
    }

    /**
     * adds an exception to the internal hashtable
     */
    private static void addException(int errno, String errCode, String errInfo) {
        // Each value is a two-element array, with the code at index 0 and the reason at index 1,
        // as newDispositionReport expects. Registering an errno a second time replaces the earlier
        // entry.
        exceptions.put(new Integer(errno), new String[]{errCode, errInfo});
    }
}
