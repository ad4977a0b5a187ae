package com.sap.sdb.msgServer.util;

/**
 * A command could not be parsed.
 */
public class ParserException extends Exception {

	public ParserException(String detail) {
		super(detail);
	}
}
