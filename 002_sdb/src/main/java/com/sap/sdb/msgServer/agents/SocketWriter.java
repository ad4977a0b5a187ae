package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.SendNotification;
import com.sap.sdb.msgServer.util.SendingNotificationQueue;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes the built send notifications to their clients. If a client cannot be reached, the
 * send order is made ready again.
 */
public class SocketWriter extends JmsThread {

	/** one writer at a time takes a notification and writes it, so a client gets its messages in the order built */
	private static final ReentrantLock s_order = new ReentrantLock();

	private SendingNotificationQueue mySendingQueue;
	private JmsService myService;

	public SocketWriter(JmsService service) {
		super("SocketWriter");
		myService = service;
		mySendingQueue = service.getSendingQueue();
	}

	public void run() {
		while (!isStopWanted()) {
			SendNotification notification;
			s_order.lock();
			try {
				notification = mySendingQueue.getFirstMsgReadyToSend();
			} catch (InterruptedException ex) {
				s_order.unlock();
				continue;
			}
			incNotificationCount();
			try {
				JmsOutputManager.send(notification);
			} catch (Exception ex) {
				if (JmsService.getVerboseSendReceive())
					Server.log(getName() + ": " + ex);
				JmsOutputManager.release(myService, notification);
			} finally {
				s_order.unlock();
			}
		}
	}
}
