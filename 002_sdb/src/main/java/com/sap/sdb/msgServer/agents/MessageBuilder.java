package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.MessageImpl;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.MessageCache;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.SendNotification;
import com.sap.sdb.msgServer.util.SendingNotificationQueue;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Puts the message into each send notification and passes it on to the socket writers. An
 * expired message is not sent; its send order is deleted.
 */
public class MessageBuilder extends JmsThread {

	/** one builder at a time takes a notification and passes it on, so messages go out in the order of their send orders */
	private static final ReentrantLock s_order = new ReentrantLock();

	private SendingNotificationQueue mySendingQueue;
	private JmsService myService;

	public MessageBuilder(JmsService service) {
		super("MessageBuilder");
		myService = service;
		mySendingQueue = service.getSendingQueue();
	}

	public void run() {
		while (!isStopWanted()) {
			SendNotification notification;
			s_order.lock();
			try {
				notification = mySendingQueue.getNotificationForBuilding();
			} catch (InterruptedException ex) {
				s_order.unlock();
				continue;
			}
			incNotificationCount();
			UserConnection connection = null;
			try {
				connection = DBConnectionPool.useConnection();
				MessageImpl msg = MessageCache.get(connection, notification.getStore(), notification.getMessageID());
				long expiration = (msg == null) ? 0 : msg.getJMSExpiration();
				if (msg == null || (expiration > 0 && expiration < JmsService.getTimeStamp())) {
					SendOrderTable.delete(connection, notification.getStore(), notification.getMessageID(),
							notification.getConsumerID());
					connection.commit();
					JmsOutputManager.release(myService, notification);
					continue;
				}
				notification.setMessage(msg);
				if (JmsService.getVerboseMessageBuilder())
					Server.log(getName() + ": message " + msg.getMessageID() + " for consumer " + notification.getConsumerID());
				mySendingQueue.addMessageToSend(notification);
			} catch (Exception ex) {
				Server.log(getName() + ": " + ex);
				JmsService.logException(ex);
				JmsOutputManager.release(myService, notification);
			} finally {
				DBConnectionPool.returnConnection(connection);
				s_order.unlock();
			}
		}
	}
}
