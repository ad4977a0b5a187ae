/*
 * Header exception whose header name is always "Range".
 */
package com.sap.sdb.webdav.server;

public class RangeHeaderException extends HeaderException
{
	public RangeHeaderException(String message) {
		super("Range", message);
	}
}
