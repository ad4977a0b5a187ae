/*
 * Exception for a faulty request header, whose message reads "Error in <header> header: <detail>".
 */
package com.sap.sdb.webdav.server;

public class HeaderException extends WebDAVException {

	public HeaderException(
	                String header,
	                String detail) {
		super("Error in " + header + " header: " + detail);
	}
}
