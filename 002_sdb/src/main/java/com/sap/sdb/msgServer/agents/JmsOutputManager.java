/*
 * A single static instance keeps a Hashtable of notification channels keyed by client ID.
 * createInstance must run before any channel is added, looked up or sent to, because those calls
 * dereference the instance; removeNotificationChannel tolerates a missing instance. send finds the
 * channel through the client ID in the notification's session address and throws IOException when
 * that client has none. release makes the send order of an unsent send notification ready again in
 * a committed transaction of its own.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationChannel;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.SendNotification;
import com.sap.sdb.msgServer.util.StreamString;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Knows the channel to each connected client and sends notifications to the client named in
 * their session address.
 */
public class JmsOutputManager {

	private static JmsOutputManager s_instance = null;

	private Hashtable myChannels = new Hashtable();
	private long myPingTimeoutMillis;

	private JmsOutputManager(long pingTimeoutMillis) {
		myPingTimeoutMillis = pingTimeoutMillis;
	}

	public static synchronized void createInstance(long pingTimeoutMillis) {
		s_instance = new JmsOutputManager(pingTimeoutMillis);
	}

	public static synchronized void destroyInstance() {
		s_instance = null;
	}

	public static void addNotificationChannel(StreamString clientID, NotificationChannel channel) {
		// A second channel for the same client ID replaces the first; Hashtable rejects a null key
		// or value with a NullPointerException.
		s_instance.myChannels.put(clientID, channel);
	}

	public static void removeNotificationChannel(StreamString clientID) {
		if (s_instance != null)
			s_instance.myChannels.remove(clientID);
	}

	public static NotificationChannel getNotificationChannel(StreamString clientID) {
		// A null client ID gives null here instead of the NullPointerException that Hashtable.get
		// would throw.
		return (clientID == null) ? null : (NotificationChannel) s_instance.myChannels.get(clientID);
	}

	public static NotificationQueue getPingReplyQueue(StreamString clientID) {
		NotificationChannel channel = getNotificationChannel(clientID);
		return (channel == null) ? null : channel.getPingReplyQueue();
	}

	/**
	 * A send notification that could not be sent: its send order is made ready again.
	 */
	public static void release(JmsService service, SendNotification notification) {
		// The notification is released before the database reset, so it stays released even when
		// the reset fails; an SQLException is only logged.
		notification.release();
		UserConnection connection = null;
		try {
			connection = DBConnectionPool.useConnection();
			SendOrderTable.reset(connection, notification.getStore(), notification.getMessageID(),
					notification.getConsumerID(), notification.getMessageConsumerInfo().isQueueReceiver());
			connection.commit();
		} catch (SQLException ex) {
			JmsService.logException(ex);
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
	}

	public static void send(Notification notification) throws IOException {
		NotificationChannel channel = getNotificationChannel(notification.getClientSessionAddress().getClientID());
		if (channel == null) {
			// An unknown client is reported as an IOException, which Agent.run catches and logs
			// only in verbose mode.
			throw new IOException("client " + notification.getClientSessionAddress().getClientID() + " not connected");
		}
		channel.send(notification);
	}
}
