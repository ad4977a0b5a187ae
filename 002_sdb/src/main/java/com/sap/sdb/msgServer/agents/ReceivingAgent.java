/*
 * Handles the requests an agent takes from its notification queue: process sends each kind to its
 * handler and answers any other kind with an error. For a produced message, receive checks that
 * the destination exists and that the sending client's channel password allows writing. It then
 * writes the send orders and the message in one commit and wakes SendOrderPolling, so the orders
 * are picked up without waiting for the next interval. Synchronous receives are only registered
 * here; SyncReceiveHandler and the polling threads answer them later. Browsing scans the message
 * tables store by store for the next selected message.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.client.DestinationImpl;
import com.sap.sdb.msgServer.client.MessageImpl;
import com.sap.sdb.msgServer.database.ConsumerList;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.DestinationList;
import com.sap.sdb.msgServer.database.MessageCache;
import com.sap.sdb.msgServer.database.MessageTable;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.msgselector.MsgSelector;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.BrowserNotification;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationChannel;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.SyncReceiveNotification;

import java.util.Vector;

import javax.jms.Queue;

/**
 * Messages from producers, synchronous receives and browser requests. A message is stored in
 * the store of its delivery mode with a send order for the queue, or one for each subscriber of
 * the topic it selects.
 */
public class ReceivingAgent extends Agent {

	public ReceivingAgent(JmsService service, NotificationQueue queue) {
		super(service, queue, "ReceivingAgent");
	}

	protected Notification process(Notification notification) throws Exception {
		if (notification instanceof MessageNotification)
			return receive((MessageNotification) notification);
		if (notification instanceof SyncReceiveNotification)
			return SyncReceiveHandler.register((SyncReceiveNotification) notification);
		if (notification instanceof BrowserNotification)
			return browse((BrowserNotification) notification);
		return new ErrorNotification("ReceivingAgent: unexpected " + notification);
	}

	private Notification receive(MessageNotification notification) throws Exception {
		MessageImpl msg = notification.getMessage();
		DestinationImpl destination = (DestinationImpl) msg.getJMSDestination();
		String name = destination.getDestinationName();
		boolean isQueue = destination instanceof Queue;
		if (!DestinationList.exists(name, isQueue))
			return new ErrorNotification((isQueue ? "Queue " : "Topic ") + name + " does not exist");
		// When the client has no notification channel, the access check is asked with a null
		// password.
		NotificationChannel channel = JmsOutputManager.getNotificationChannel(notification.getClientSessionAddress().getClientID());
		if (!DestinationList.isAllowed(name, isQueue, (channel == null) ? null : channel.getPassword(), false))
			return new ErrorNotification("No write access to " + name);
		// The JMS delivery mode value is used directly as the store number, so persistent and
		// transient messages go to different stores.
		int store = msg.getJMSDeliveryMode();
		// A negative transaction ID means no transaction, so the orders are READY at once;
		// otherwise they are written as IN_TRANSACTION.
		int state = (notification.getTransactionID() < 0) ? SendOrderTable.READY : SendOrderTable.IN_TRANSACTION;
		UserConnection connection = DBConnectionPool.useConnection();
		try {
			int orders = 0;
			if (isQueue) {
				// A queue gets a single order with no consumer; any consumer of the queue whose
				// selector takes the message can claim it when polling.
				SendOrderTable.insert(connection, store, msg.getMessageID(), SendOrderTable.NO_CONSUMER, name, true,
						state, notification.getTransactionID(), msg.getJMSPriority());
				orders++;
			} else {
				Vector consumers = ConsumerList.getConsumers(name, false);
				for (int i = 0; i < consumers.size(); i++) {
					ConsumerList.ConsumerEntity consumer = (ConsumerList.ConsumerEntity) consumers.get(i);
					// Topic subscribers are filtered here: a noLocal subscriber of the sending
					// client and a subscriber whose selector rejects the message get no order, so
					// the polling threads check selectors only for queues.
					if ((consumer.getNoLocal() && notification.getClientSessionAddress().getClientID().equals(consumer.getClientID()))
							|| !consumer.getSelector().isSelected(msg))
						continue;
					SendOrderTable.insert(connection, store, msg.getMessageID(), consumer.getConsumerID(), name, false,
							state, notification.getTransactionID(), msg.getJMSPriority());
					orders++;
				}
			}
			// The message row is written only when some order refers to it; a topic message that
			// no subscriber takes is not stored, yet the producer still gets an OK.
			if (orders > 0) {
				MessageTable.insert(connection, store, msg, name, isQueue);
				MessageCache.put(msg);
			}
			// The orders and the message become visible in one commit; waking the pollers only
			// after it lets them find the new orders.
			connection.commit();
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		SendOrderPolling.wakeUp();
		return FreeLists.getOkNotification();
	}

	/**
	 * Answers with the first message after the last one the browser has seen that its selector
	 * selects, or with no message at the end.
	 */
	private Notification browse(BrowserNotification request) throws Exception {
		boolean isQueue = request.getType() == BrowserNotification.QUEUE_BROWSER_NOTIFICATION;
		MsgSelector selector = myService.getBrowserSelector(new Long(request.getID()));
		MessageImpl found = null;
		UserConnection connection = DBConnectionPool.useConnection();
		try {
			// Stores are scanned from TRANSIENT to PERSISTENT, and a message found in the first
			// store bounds the scan of the second, so the answer is the selected message with the
			// lowest ID after the last one seen. Example: last seen 10, transient has 14 selected,
			// persistent has 12 selected; 14 is found first, then 12 replaces it.
			for (int store = UserConnection.TRANSIENT; store <= UserConnection.PERSISTENT; store++) {
				long msgID = request.getLastMessageID();
				while (true) {
					msgID = MessageTable.getNextMessageID(connection, store, request.getDestName(), isQueue, msgID);
					// A negative ID ends this store, and so does an ID at or above the one already
					// found, since it could not be the lower one.
					if (msgID < 0 || (found != null && msgID >= found.getMessageID()))
						break;
					MessageImpl msg = MessageCache.get(connection, store, msgID);
					// A message no longer in cache or store is skipped; a null selector takes
					// every message.
					if (msg != null && (selector == null || selector.isSelected(msg))) {
						found = msg;
						break;
					}
				}
				// A connection with a single store is scanned in one pass.
				if (connection.isSingleStore())
					break;
			}
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		return new MessageNotification(found, -1);
	}
}
