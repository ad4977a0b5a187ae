package com.sap.sdb.tools.core.logging;

/**
 * Defines numeric error codes that correspond to the list of messages.
 */
public class SdbErrorCode {

	int errorCode = -1;
	
	/** General error case (error code is not known). */
	public final static SdbErrorCode UNSPECIFIED = new SdbErrorCode(0);

	/** One or more parameters are not correct. */
	public final static SdbErrorCode WRONG_PARAMETERS = new SdbErrorCode(1);
	
	/** General error with accessing a file. */
	public final static SdbErrorCode FILE_ERROR = new SdbErrorCode(1000);
	
	/** General error that occurred due to a programmtic error. */
	public final static SdbErrorCode INTERNAL_ERROR = new SdbErrorCode(5000);

	
	/**
	 * Private, so the constants below are the only instances and can be compared by identity or by
	 * getIntValue.
	 */
	private SdbErrorCode(int code) {
		errorCode = code;
	}
	
	public int getIntValue() {
		return errorCode;
	}
}
