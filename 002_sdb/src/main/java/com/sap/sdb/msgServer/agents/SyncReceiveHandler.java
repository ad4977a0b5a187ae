/*
 * A single thread, started by createInstance and stopped by destroyInstance, checks all consumers
 * every 100 ms for a synchronous receive whose deadline has passed and sends it a time-out answer.
 * register stores the receiver's address and deadline on the consumer and wakes the polling
 * threads, which deliver a message instead if one is ready. Both this thread and the polling
 * threads end a receive only after takeSyncReceive succeeds.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.database.ConsumerList;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.SyncReceiveNotification;
import com.sap.sdb.msgServer.util.TimeOutNotification;

import java.util.Vector;

/**
 * Synchronous receives: the consumer's next message goes to the waiting receiver; a receive
 * that is not served within its time-out is answered with a TimeOutNotification. A receive
 * without wait gets one polling round.
 */
public class SyncReceiveHandler extends JmsThread {

	private static final long CHECK_INTERVAL = 100;
	private static final long NO_WAIT_TIME = 300;

	private static SyncReceiveHandler s_instance = null;

	private SyncReceiveHandler() {
		super("SyncReceiveHandler");
	}

	public static synchronized void createInstance(JmsService service) {
		s_instance = new SyncReceiveHandler();
		s_instance.start();
	}

	public static synchronized void destroyInstance() {
		if (s_instance != null) {
			s_instance.pleaseStop();
			s_instance = null;
		}
	}

	/**
	 * @return an error if the consumer is unknown, otherwise null: the answer comes later
	 */
	public static Notification register(SyncReceiveNotification receive) {
		ConsumerList.ConsumerEntity consumer = ConsumerList.getConsumer(receive.getConsumerID());
		if (consumer == null || !consumer.isActive())
			return new ErrorNotification("No active consumer " + receive.getConsumerID());
		// Example: a time-out of 5000 at time stamp T gives T+5000, and no-wait gives T+300; a
		// time-out of 0 or less gives Long.MAX_VALUE, which no time stamp passes.
		long deadline = receive.getNoWait() ? NO_WAIT_TIME : receive.getTimeOut();
		deadline = (deadline > 0) ? JmsService.getTimeStamp() + deadline : Long.MAX_VALUE;
		consumer.setSyncReceive(receive.getClientSessionAddress(), deadline);
		SendOrderPolling.wakeUp();
		return null;
	}

	public void run() {
		while (!isStopWanted()) {
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException ex) {
				continue;
			}
			long now = JmsService.getTimeStamp();
			Vector consumers = ConsumerList.getAllConsumers();
			for (int i = 0; i < consumers.size(); i++) {
				ConsumerList.ConsumerEntity consumer = (ConsumerList.ConsumerEntity) consumers.get(i);
				Notification.Address address = consumer.getDeliveryAddress();
				long deadline = consumer.getSyncDeadline();
				// A deadline above 0 marks a pending receive, and takeSyncReceive must succeed so
				// that a receive just served by polling is not also timed out.
				if (deadline > 0 && deadline < now && consumer.takeSyncReceive(address)) {
					TimeOutNotification answer = new TimeOutNotification("receive timed out");
					answer.setClientSessionAddress(address);
					try {
						JmsOutputManager.send(answer);
					} catch (Exception ex) {
						// A failed send is only logged, since the receive has already been taken.
						JmsService.logException(ex);
					}
					incNotificationCount();
				}
			}
		}
	}
}
