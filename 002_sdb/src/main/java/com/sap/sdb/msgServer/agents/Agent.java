package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationQueue;

/**
 * Works off the notifications of one server queue and sends each answer to the client session
 * that asked.
 */
public abstract class Agent extends JmsThread {

	protected JmsService myService;
	private NotificationQueue myQueue;

	protected Agent(JmsService service, NotificationQueue queue, String name) {
		super(name);
		myService = service;
		myQueue = queue;
	}

	public NotificationQueue getNotificationQueue() {
		return myQueue;
	}

	/**
	 * @return the answer, or null if the answer is sent later
	 */
	protected abstract Notification process(Notification notification) throws Exception;

	/**
	 * Processes a command in the calling thread.
	 */
	public Notification doCommand(Notification command) throws Exception {
		return process(command);
	}

	public void run() {
		while (!isStopWanted()) {
			Notification notification;
			try {
				notification = myQueue.pop();
			} catch (InterruptedException ex) {
				continue;
			}
			incNotificationCount();
			Notification answer;
			try {
				answer = process(notification);
			} catch (Exception ex) {
				JmsService.logException(ex);
				answer = new ErrorNotification(ex);
			}
			if (answer != null) {
				answer.setClientSessionAddress(notification.getClientSessionAddress());
				try {
					JmsOutputManager.send(answer);
				} catch (Exception ex) {
					if (JmsService.getVerboseSendReceive())
						Server.log(getName() + ": answer not sent: " + ex);
				}
			}
		}
	}
}
