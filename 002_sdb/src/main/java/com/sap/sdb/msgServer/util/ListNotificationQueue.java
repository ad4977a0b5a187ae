package com.sap.sdb.msgServer.util;

/**
 * Notification queue of a session or of a server agent.
 */
public class ListNotificationQueue extends NotificationQueue {

	public ListNotificationQueue() {
		super();
	}

	public ListNotificationQueue(String id) {
		super(id);
	}
}
