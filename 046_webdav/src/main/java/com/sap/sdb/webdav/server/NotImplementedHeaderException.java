/*
 * Header exception whose detail gets the prefix "Feature not implemented: ", giving "Error in
 * <header> header: Feature not implemented: <message>".
 */
package com.sap.sdb.webdav.server;

public class NotImplementedHeaderException extends HeaderException {

	public NotImplementedHeaderException(
	                String header,
	                String message) {
		super(header, "Feature not implemented: " + message);
	}
}
