package com.pridavik.lst.client;

/**
 * CompletionRequest represents a CompletionRequest from the WMP10
 * SOAP interface. It contains a verificationAlias and Code.
 *
 * @extends	java.lang.Object
 * @access	public
 */
public class WVP10CompletionRequest
{
	/**
	 * Both fields are set only by the two-argument constructor, as there are no setters, so after
	 * the default constructor they stay null.
	 */
	private String verificationAlias;
	
	private String code;
	
	/**
	 * Need a default constructor for dynamic instance creation
	 * 
	 * @access public
	 */
	public WVP10CompletionRequest() {
	}

	/**
	 * WVP10CompletionRequest represents a CompletionRequest from the
	 * WMP10 SOAP interface.
	 * 
	 * @access	public
	 */
	public WVP10CompletionRequest(String verificationAlias, String code) {
		this.verificationAlias = verificationAlias;
		this.code = code;
	}
	
	/**
	 * Retrieve a verificationAlias
	 * 
	 * @return verificationAlias String
	 * @access public
	 */
	public String getVerificationAlias() {
		return verificationAlias;
	}

	/**
	 * Get the Code
	 * 
	 * @return Code
	 * @access public
	 */
	public String getCode() {
		return code;
	}

	/**
	 * To String Function
	 * 
	 * @return	String
	 * @access 	public
	 */
	public String toString() {

		StringBuffer 	sb = new StringBuffer(100);

		if (verificationAlias != null){
			// Each null field is written as the word null, so the output always has both labels in
			// the same order.
			sb.append("verificationAlias: " + verificationAlias.toString());
		}
		else{
			sb.append("verificationAlias: " + "null");
		}

		if (code != null){
			sb.append(", code: " + code);
		}
		else{
			sb.append(", code: " + "null");
		}

		return sb.toString();
	}
}
