package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * The way to one connected client: its stream and the credentials it connected with.
 */
public class NotificationChannel {

	private SendStream myToClient;
	private StreamString myClientID;
	private String myUser;
	private String myPassword;
	private SendingNotificationQueue mySendingQueue;
	private NotificationQueue myPingReplyQueue;

	public NotificationChannel(SendStream toClient, StreamString clientID, String user, String password,
			SendingNotificationQueue sendingQueue, SendingNotificationCounter counter) {
		myToClient = toClient;
		myClientID = clientID;
		myUser = user;
		myPassword = password;
		mySendingQueue = sendingQueue;
		myPingReplyQueue = new ListNotificationQueue();
	}

	public StreamString getClientID() {
		return myClientID;
	}

	public String getUser() {
		return myUser;
	}

	public String getPassword() {
		return myPassword;
	}

	public NotificationQueue getPingReplyQueue() {
		return myPingReplyQueue;
	}

	public SendingNotificationQueue getSendingQueue() {
		return mySendingQueue;
	}

	/**
	 * Writes one notification; a send notification frees its place in the sending counter.
	 */
	public synchronized void send(Notification notification) throws IOException {
		try {
			notification.sendToClient(myToClient);
		} finally {
			if (notification instanceof SendNotification)
				((SendNotification) notification).release();
		}
	}
}
