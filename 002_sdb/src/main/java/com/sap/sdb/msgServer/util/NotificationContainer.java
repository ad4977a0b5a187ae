package com.sap.sdb.msgServer.util;

/**
 * Receives the answer to one request.
 */
public class NotificationContainer extends NotificationQueue {

	public NotificationContainer() {
		super();
	}
}
