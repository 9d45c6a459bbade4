/*
 * Shared constants for the UDDI classes: version strings and namespaces, row and name limits,
 * find-qualifier strings with the int codes that stand for them, completion status strings, name
 * and key pairs for tModels, and numeric error codes each paired with a text. Qualifier implements
 * this interface and also names it directly. It relies on the int codes for sort direction and
 * comparison strategy matching positions in the directions and comparisonStrategies arrays.
 */
package electric.uddi;

/**
 * Every field here is static and final, so implementing the interface only brings the names into
 * scope and adds no behaviour to override.
 */
public interface IUDDIConstants
{
	// versions
	
	public final static String UDDI_V1         = "1.0";
	/**
	 * Version 1 pairs the "1.0" string with this namespace URN, just as UDDI_V2 and
	 * UDDI_NAMESPACE_V2 pair up below; change a pair together so version and namespace stay in
	 * step.
	 */
	public final static String	UDDI_NAMESPACE_V1 = "urn:uddi-org:api";

	public final static String UDDI_V2         = "2.0";
	public final static String	UDDI_NAMESPACE_V2 = "urn:uddi-org:api_v2";
	
	// constants
	
	public final static int UDDI_MAX_ROWS          = 2147483647;
	/**
	 * This and UDDI_MAX_ROWS both equal Integer.MAX_VALUE, the largest int. Qualifier starts
	 * maxRows at UDDI_MAX_ROWS and treats that value as "no limit set", leaving out the maxRows
	 * attribute when writing, so changing UDDI_MAX_ROWS changes which limits get serialized.
	 */
	public final static int UDDI_OPERATOR_MAX_ROWS = 2147483647;
	/**
	 * Plain limits, a count of 5 and a length of 255; the interface only declares them and
	 * attaches no checks.
	 */
	public final static int UDDI_MAX_NAMES         = 5;
	public final static int	UDDI_MAX_NAME_LENGTH   = 255;	

	public final static String DEFAULT_SITE_OPERATOR = "uddi.GLUE";
	
	/**
	 * The Java string holds two double-quote characters, so wherever it is used as a SOAP action
	 * the value is a quoted empty string, not a string of length zero.
	 */
	public final static String UDDI_SOAP_ACTION = "\"\"";
	
	// for combining and sorting lists
	
	public final static int NONE       = 0;
	/**
	 * NONE, ASCENDING and DESCENDING are 0, 1 and 2 and double as indexes into directions;
	 * Qualifier.toString reads directions[nameSortDirection], so a sort direction outside 0 to 2
	 * throws ArrayIndexOutOfBoundsException there.
	 */
	public final static int ASCENDING  = 1;
	public final static int DESCENDING = 2;
	
	/**
	 * Index order must match the int codes above: directions[ASCENDING] is "ascending". A new
	 * direction needs both a new code and an entry at that position.
	 */
	public final static String[] directions = { "none", "ascending", "descending" };
	
	/**
	 * AND_ALL_KEYS = 0 is Qualifier's default strategy and is never written as a qualifier string;
	 * only OR_LIKE_KEYS and OR_ALL_KEYS are.
	 */
	public final static int AND_ALL_KEYS  = 0;
	public final static int OR_LIKE_KEYS  = 1;
	public final static int OR_ALL_KEYS   = 2;
	
	/**
	 * Entries sit at the positions of AND_ALL_KEYS, OR_LIKE_KEYS and OR_ALL_KEYS and equal the
	 * COMPARE_ strings below, so comparisonStrategies[OR_ALL_KEYS] is "orAllKeys", the same text
	 * Qualifier writes and reads for that strategy.
	 */
	public final static String[] comparisonStrategies = 
		{ "andAllKeys", "orLikeKeys", "orAllKeys" };
		
	/**
	 * Text carried by findQualifier elements. Qualifier.read compares incoming text with these
	 * using equals, so matching is case sensitive and any other spelling is ignored.
	 */
	public final static String EXACT_NAME_MATCH       = "exactNameMatch";
	public final static String CASE_SENSITIVE_MATCH   = "caseSensitiveMatch";
	/**
	 * Name and date sorting each have an ascending and a descending string, and Qualifier maps
	 * them to ASCENDING or DESCENDING in two separate fields, so one request can carry a name sort
	 * and a date sort together.
	 */
	public final static String SORT_BY_NAME_ASCENDING = "sortByNameAsc";
	public final static String SORT_BY_NAME_DESCENDING = "sortByNameDesc";	
	public final static String SORT_BY_DATE_ASCENDING = "sortByDateAsc";
	public final static String SORT_BY_DATE_DESCENDING = "sortByDateDesc";
	public final static String COMPARE_AND_ALL_KEYS = "andAllKeys";
	public final static String COMPARE_OR_LIKE_KEYS = "orLikeKeys";
	public final static String COMPARE_OR_ALL_KEYS  = "orAllKeys";
	public final static String COMBINE_CATEGORY_BAGS = "combineCategoryBags";
	public final static String SERVICE_SUBSET       = "serviceSubset";
	public final static String SOUNDEX_NAME_MATCH  = "soundexMatch";
	
	/**
	 * Element names: findQualifiers is the container, and each findQualifier child holds one of
	 * the strings above as its text.
	 */
	public final static String FIND_QUALIFIER    = "findQualifier";
	public final static String FIND_QUALIFIERS   = "findQualifiers";
	
	// completion status strings
	
	public final static String UDDI_STATUS_COMPLETE        = "status:complete";
	/**
	 * Completion status values share the "status:" prefix, and the two incomplete values differ
	 * only in naming toKey or fromKey.
	 */
	public final static String UDDI_STATUS_TO_KEY_INCOMPLETE   = "status:toKey_incomplete"; 
	public final static String UDDI_STATUS_FROM_KEY_INCOMPLETE = "status:fromKey_incomplete"; 

	// tModel ids and keys for UDDI taxonomies
	  
	public final static String UDDI_TYPE_TAXONOMY_NAME      = "uddi-org:types";
	/**
	 * Each tModel here has a readable name and a key made of "uuid:" plus an upper-case hex value.
	 * Identifier.equals lowercases both tModel keys before comparing, so a key read back in lower
	 * case still equals these constants there.
	 */
	public final static String UDDI_TYPE_TAXONOMY_NAME_UUID = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
	    
	public final static String UDDI_INQUIRY_API_NAME      = "uddi-org:inquiry";
	public final static String UDDI_INQUIRY_API_UUID      = "uuid:4CD7E4BC-648B-426D-9936-443EAAC8AE23";

	public final static String UDDI_INQUIRY_API_NAME_V2   = "uddi-org:inquiry_v2";
	/**
	 * The inquiry, publication and taxonomy entries each come as a version 1 pair and a _V2 pair;
	 * the _V2 name only adds a "_v2" suffix, but the keys share nothing, so each key must be
	 * copied exactly rather than derived from the other version.
	 */
	public final static String UDDI_INQUIRY_API_UUID_V2   = "uuid:AC104DCC-D623-452F-88A7-F8ACD94D9B2B";
	
	public final static String UDDI_PUBLISH_API_NAME      = "uddi-org:publication";
	public final static String UDDI_PUBLISH_API_UUID      = "uuid:64C756D1-3374-4E00-AE83-EE12E38FAE63";

	public final static String UDDI_PUBLISH_API_NAME_V2   = "uddi-org:publication_v2";
	public final static String UDDI_PUBLISH_API_UUID_V2   = "uuid:A2F36B65-2D66-4088-ABC7-914D0E05EB9E";
	
	public final static String UDDI_TAXONOMY_API_NAME     = "uddi-org:taxonomy";
	public final static String UDDI_TAXONOMY_API_UUID     = "uuid:3FB66FB7-5FC3-462F-A351-C140D9BD8304";
	  
	public final static String UDDI_TAXONOMY_API_NAME_V2  = "uddi-org:taxonomy_v2";
	public final static String UDDI_TAXONOMY_API_UUID_V2  = "uuid:1E3E9CBC-F8CE-41AB-8F99-88326BAD324A";
	
	public final static String UDDI_NAICS_NAME            = "ntis-gov-naics:1997";
	public final static String UDDI_NAICS_UUID            = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";
	
	public final static String UDDI_UNSPSC_NAME           = "unspsc-org:3-1";
	public final static String UDDI_UNSPSC_UUID           = "uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";

	public final static String UDDI_ISO3166_NAME          = "uddi-org:iso-ch:3166:1999";
	public final static String UDDI_ISO3166_UUID          = "uuid:61668105-B6B6-425C-914B-409FB252C36D";
	    
	public final static String UDDI_MISC_TAXONOMY_NAME    = "uddi-org:misc-taxonomy";
	public final static String UDDI_MISC_TAXONOMY_UUID    = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";
	
	public final static String UDDI_BUS_ENTITY_NAME       = "uddi-org:owningBusiness";
	public final static String UDDI_BUS_ENTITY_UUID       = "uuid:4064C064-6D14-4F35-8953-9652106476A9";
	
	public final static String UDDI_BUS_REL_NAME          = "uddi-org:relationships";
	public final static String UDDI_BUS_REL_UUID          = "uuid:807A2C6A-EE22-470D-ADC7-E0424A337C03";

	public final static String UDDI_OPERATORS_NAME        = "uddi-org:operators";
	public final static String UDDI_OPERATORS_UUID        = "uuid:327A56F0-3299-4461-BC23-5CD513E95C55";

	// identifier systems
	
	public final static String UDDI_DUNS_NAME             = "dnb-com:D-U-N-S";
	/**
	 * Identifier systems use the same name and uuid key layout; an Identifier can carry one of
	 * these keys as its tModelKey, which it writes as the tModelKey attribute of its
	 * keyedReference element.
	 */
	public final static String UDDI_DUNS_UUID             = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";

	public final static String UDDI_THOMAS_REGISTER_NAME  = "thomasregister-com:supplierID";
	public final static String UDDI_THOMAS_REGISTER_UUID  = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";
	    
	// email
	
	public final static String UDDI_SMTP_NAME             = "uddi-org:smtp";
	/**
	 * The contact-method entries from SMTP through homepage follow the same name and key layout;
	 * nothing in the interface links them beyond their position.
	 */
	public final static String UDDI_SMTP_UUID             = "uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6";
	    
	// other communication methods
	
	public final static String UDDI_FAX_NAME              = "uddi-org:fax";
	public final static String UDDI_FAX_UUID              = "uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7";
	
	public final static String UDDI_FTP_NAME              = "uddi-org:ftp";
	public final static String UDDI_FTP_UUID              = "uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674";
	
	public final static String UDDI_TELEPHONE_NAME        = "uddi-org:telephone";
	public final static String UDDI_TELEPHONE_UUID        = "uuid:38E12427-5536-4260-A6F9-B5B530E63A07";
	
	public final static String UDDI_HTTP_NAME             = "uddi-org:http";
	public final static String UDDI_HTTP_UUID             = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";

	    
	public final static String UDDI_HOMEPAGE_NAME         = "uddi-org:homepage";
	public final static String UDDI_HOMEPAGE_UUID         = "uuid:4CEC1CEF-1F68-4B23-8CB7-8BAA763AEB89";       
	
	// error return codes
	
	public final static int E_other                     = 1;
	/**
	 * Each error code is an int paired with an _TEXT string of the same prefix, and only the
	 * naming ties the two, so a new code needs both fields. E_other = 1 and E_success = 0 are the
	 * only codes outside the five-digit range the rest use.
	 */
	public final static String E_other_TEXT             = "wraps another exception.";
    
	/**
	 * Codes are not kept in numeric order (30000 here, 10110 next), though the leading digit
	 * splits them into 10000s, 20000s and 30000s; search by name rather than by position when
	 * adding or checking one.
	 */
	public final static int E_assertionNotFound           = 30000;
	public final static String E_assertionNotFound_TEXT   = "signifies that a particular publisher assertion (consisting of two businessKey values, and a keyed reference with three components) cannot be identified in a save or delete operation.";
    
	public final static int E_authTokenExpired            = 10110;
	public final static String E_authTokenExpired_TEXT    = "signifies that the authentication token information has timed out.";

	public final static int E_authTokenRequired           = 10120;
	public final static String E_authTokenRequired_TEXT   = "signifies that an invalid authentication token was passed to an API call that requires authentication.";

	public final static int E_accountLimitExceeded        = 10160;
	public final static String E_accountLimitExceeded_TEXT= "signifies that a save request exceeded the quantity limits for a given structure type.";

	public final static int E_busy                        = 10400;
	public final static String E_busy_TEXT                = "signifies that the request cannot be processed at the current time.";

	public final static int E_categorizationNotAllowed    = 20100;
	public final static String E_categorizationNotAllowed_TEXT = "restrictions have been placed by the on the types of information that can categorized within a specific taxonomy. The data provided does not conform to the restrictions placed on the category used. Used with categorization only.";

	public final static int E_fatalError                  = 10500;
	public final static String E_fatalError_TEXT          = "signifies that a serious technical error has occurred while processing the request.";

	public final static int E_invalidKeyPassed            = 10210;
	public final static String E_invalidKeyPassed_TEXT    = "signifies that the uuid_key value passed did not match with any known key values. The details on the invalid key will be included in the dispositionReport structure.";
    
	public final static int E_invalidProjection         = 20230;
	public final static String E_invalidProjection_TEXT = "signifies that an attempt was made to save a businessEntity containing a service projection that does not match the businessService being projected. The serviceKey of at least one such businessService will be included in the dispositionReport.";

	public final static int E_invalidCategory           = 20000;
	public final static String E_invalidCategory_TEXT   = "signifies that the given keyValue did not correspond to a category within the taxonomy identified by the tModelKey. Used with categorization only.";

	public final static int E_invalidCompletionStatus   = 30100;
	public final static String E_invalidCompletionStatus_TEXT = "signifies that one of assertion status values passed is unrecognized. The completion status that caused the problem will be clearly indicated in the error text.";
    
	public final static int E_invalidURLPassed          = 10220;
	public final static String E_invalidURLPassed_TEXT  = "signifies that an error occurred during processing of a save function involving accessing data from a remote URL. The details of the HTTP Get report will be included in the dispositionReport structure.";

	public final static int E_invalidValue              = 20200;
	public final static String E_invalidValue_TEXT      = "a value that was passed in a keyValue attribute did not pass validation. This applies to checked categorizations, identifiers and other validated code lists. The error text will clearly indicate the key and value combination that failed validation.";

	public final static int E_keyRetired                = 10310;
	public final static String E_keyRetired_TEXT        = "signifies that a uuid_key value passed has been removed from the registry. While the key was once valid as an accessor, and is still possibly valid, the publisher has removed the information referenced by the uuid_key passed.";
    
	public final static int E_languageError             = 10060;
	public final static String E_languageError_TEXT     = "signifies that an error was detected while processing elements that were annotated with xml:lang qualifiers. Presently, only the description element supports xml:lang qualifiacations.";

	public final static int E_messageTooLarge           = 30110;
	public final static String E_messageTooLarge_TEXT   = "signifies that the message is too large. The upper limit will be clearly indicated in the error text.";

	public final static int E_nameTooLong               = 10020;
	public final static String E_nameTooLong_TEXT       = "signifies that the partial name value passed exceeds the maximum name length designated by the policy of an implementation or Operator Site.";
    
	public final static int E_operatorMismatch          = 10130;
	public final static String E_operatorMismatch_TEXT  = "signifies that an attempt was made to use the publishing API to change data that is mastered at another Operator Site. This error is only relevant to the public Operator Sites and does not apply to other UDDI compatible registries.";

	public final static int E_publisherCancelled        = 30220;
	public final static String E_publisherCancelled_TEXT = "the target publisher cancelled the custody transfer operation.";
    
	public final static int E_requestDenied             = 30210;
	public final static String E_requestDenied_TEXT     = "a custody transfer request has been refused.";
    
	public final static int E_secretUnknown             = 30230;
	public final static String E_secretUnknown_TEXT     = "the target publisher was unable to match the shared secret and the five (5) attempt limit was exhausted. The target operator automatically cancelled the transfer operation.";
    
	/**
	 * E_success is the only code equal to 0, so comparing with 0 separates success from every
	 * other code listed here.
	 */
	public final static int E_success                   = 0;
	public final static String E_success_TEXT           = "signifies no failure occurred. This return code is used with the dispositionReport for reporting results from requests with no natural response document.";
    
	public final static int E_tooManyOptions          = 10030;
	public final static String E_tooManyOptions_TEXT  = "signifies that incompatible arguments were passed.";

	public final static int E_transferAborted            = 30200;
	public final static String E_transferAborted_TEXT    = "signifies that a custody transfer request will not succeed.";

	public final static int E_unrecognizedVersion      = 10040;
	public final static String E_unrecognizedVersion_TEXT = "signifies that the value of the generic attribute passed is unsupported by the Operator Instance being queried.";

	public final static int E_unknownUser               = 10150;
	public final static String E_unknownUser_TEXT       = "signifies that the user ID and password pair passed in a get_authToken message is not known to the Operator Site or is not valid.";
    
	public final static int E_unsupported               = 10050;
	public final static String E_unsupported_TEXT       = "signifies that the implementor does not support a feature or API.";

	public final static int E_userMismatch              = 10140;
	public final static String E_userMismatch_TEXT      = "signifies that an attempt was made to use the publishing API to change data that is controlled by another party. In certain cases, E_operatorMismatch takes precedence in reporting an error.";

	public final static int E_valueNotAllowed           = 20210;
	public final static String E_valueNotAllowed_TEXT   = "signifies that a value did not pass validation because of contextual issues. The value may be valid in some contexts, but not in the context used. The error text may contain information about the contextual problem.";   
}
