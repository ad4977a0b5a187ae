package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.SendNotification;
import com.sap.sdb.msgServer.util.SendingNotificationQueue;

/**
 * Writes the built send notifications to their clients. If a client cannot be reached, the
 * send order is made ready again.
 */
public class SocketWriter extends JmsThread {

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
			try {
				notification = mySendingQueue.getFirstMsgReadyToSend();
			} catch (InterruptedException ex) {
				continue;
			}
			incNotificationCount();
			try {
				JmsOutputManager.send(notification);
			} catch (Exception ex) {
				if (JmsService.getVerboseSendReceive())
					Server.log(getName() + ": " + ex);
				JmsOutputManager.release(myService, notification);
			}
		}
	}
}
