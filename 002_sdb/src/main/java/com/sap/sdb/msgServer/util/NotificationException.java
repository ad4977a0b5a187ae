package com.sap.sdb.msgServer.util;

/**
 * A request to the server failed or was answered with an error.
 */
public class NotificationException extends Exception {

	public NotificationException(String detail) {
		super(detail);
	}
}
