package com.sap.sdb.tools.core.util;

/**
 * A text logged to the console as an error.
 */
public class ErrorString {

	private String string;

	public ErrorString(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
