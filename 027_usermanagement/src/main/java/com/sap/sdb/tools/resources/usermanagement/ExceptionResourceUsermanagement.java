/*
 * Checked exception that takes its message from a table indexed by the error code and keeps that
 * code for errorCode().
 */
package com.sap.sdb.tools.resources.usermanagement;

public class ExceptionResourceUsermanagement extends Exception {
	
	static final long serialVersionUID = Long.MAX_VALUE;
	
	public static final int ERR_RES_UM_DUPLICATE_NAME = 1;

	private final static String[] errorMessages = {"", // nothing, but this lets us use the ErrorCodes starting at 1
		 "Duplicate name"};
	
	private int errorCode;
	
	public ExceptionResourceUsermanagement(final int errorCode) {
		super(errorMessages[errorCode]);
		this.errorCode = errorCode;
	}
	
	public ExceptionResourceUsermanagement(final int errorCode, final String value) {
		// The value is appended directly with no separator; a null value appends nothing.
		super(errorMessages[errorCode] + (value != null ? value : ""));
		this.errorCode = errorCode;
	}
	
	public int errorCode() {
		return errorCode;
	}
}
