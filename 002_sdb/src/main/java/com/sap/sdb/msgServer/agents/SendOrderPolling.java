/*
 * Moves ready send orders to delivery. One thread per store reads, for every consumer with a
 * delivery address, the ready orders addressed to it and, for queue consumers, the unassigned
 * orders of its queue. It marks them sent in one commit and queues SendNotifications for the
 * message builders. A static flag and monitor are shared by all polling threads, so one wakeUp
 * call starts a round in each waiting thread, and the shared SendingNotificationCounter caps how
 * many notifications are in flight. A consumer waiting in a synchronous receive gets at most one
 * message, claimed through takeSyncReceive.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.MessageImpl;
import com.sap.sdb.msgServer.database.ConsumerList;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.MessageCache;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.MessageConsumerInfo;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.SendNotification;
import com.sap.sdb.msgServer.util.SendingNotificationCounter;
import com.sap.sdb.msgServer.util.SendingNotificationQueue;

import java.util.Vector;

/**
 * Reads the ready send orders of one store for the consumers that can take a message now,
 * marks them sent and hands them to the message builders. It runs at the polling interval and
 * whenever wakeUp is called.
 */
public class SendOrderPolling extends JmsThread {

	/**
	 * Shared by every polling thread; s_triggered is read and written only while holding
	 * s_trigger, so a wakeUp that comes between two rounds is not lost.
	 */
	private static final Object s_trigger = new Object();
	private static boolean s_triggered = false;

	private SendingNotificationQueue mySendingQueue;
	private SendingNotificationCounter myCounter;
	private int myStore;
	private long myPollingMillis;
	private int myFetchSize;
	private int myPreviousNumberOfOrdersSent = 0;

	public SendOrderPolling(JmsService service, SendingNotificationQueue sendingQueue,
			SendingNotificationCounter counter, int store, int pollingMillis, int fetchSize, int pushSize,
			long clientTimeOutInSec) {
		super("SendOrderPolling-" + ((store == UserConnection.PERSISTENT) ? "persistent" : "transient"));
		mySendingQueue = sendingQueue;
		myCounter = counter;
		myStore = store;
		// An interval below 1 falls back to 1000.
		myPollingMillis = (pollingMillis < 1) ? 1000 : pollingMillis;
		myFetchSize = fetchSize;
	}

	/**
	 * Makes the polling threads look for send orders at once.
	 */
	public static void wakeUp() {
		synchronized (s_trigger) {
			s_triggered = true;
			s_trigger.notifyAll();
		}
	}

	public int getPreviousNumberOfOrdersSent() {
		return myPreviousNumberOfOrdersSent;
	}

	public void run() {
		while (!isStopWanted()) {
			try {
				synchronized (s_trigger) {
					// A wakeUp that came while this thread was polling left the flag set, so the
					// thread polls again at once instead of waiting.
					if (!s_triggered)
						performWait(s_trigger, myPollingMillis, "send orders");
					// Clearing the flag makes the next wait last a full interval unless another
					// wakeUp comes.
					s_triggered = false;
				}
				poll();
			} catch (InterruptedException ex) {
				// stop requested
			} catch (Exception ex) {
				Server.log(getName() + ": " + ex);
				JmsService.logException(ex);
			}
		}
	}

	private void poll() throws Exception {
		Vector consumers = ConsumerList.getAllConsumers();
		Vector notifications = new Vector();
		UserConnection connection = DBConnectionPool.useConnection();
		try {
			for (int i = 0; i < consumers.size(); i++) {
				ConsumerList.ConsumerEntity consumer = (ConsumerList.ConsumerEntity) consumers.get(i);
				// The budget is shared by all consumers in one round: the smaller of fetch size
				// and free slots, less what earlier consumers already got. Example: fetch size 50,
				// 30 free and 10 already collected leave at most 20 for this consumer.
				int max = Math.min(myFetchSize, myCounter.free()) - notifications.size();
				Notification.Address address = consumer.getDeliveryAddress();
				if (max <= 0 || address == null)
					continue;
				long syncDeadline = consumer.getSyncDeadline();
				boolean isSync = syncDeadline > 0;
				int fetch = max;
				// For a waiting synchronous receive, all ready orders are read so the selector can
				// look past the ones it rejects, but only one is sent.
				if (isSync) {
					// one message, the first ready order the selector takes
					max = 1;
					fetch = Integer.MAX_VALUE;
				}
				Vector orders = SendOrderTable.selectReady(connection, myStore, consumer.getConsumerID(), null, fetch);
				// A queue consumer tops up with orders that name no consumer yet, when its own
				// orders leave room.
				if (consumer.isQueue() && orders.size() < fetch)
					orders.addAll(SendOrderTable.selectReady(connection, myStore, SendOrderTable.NO_CONSUMER,
							consumer.getDestName(), fetch));
				boolean claimed = false;
				for (int o = 0; o < orders.size() && max > 0; o++) {
					long[] order = (long[]) orders.get(o);
					// Topic orders were filtered when they were inserted, so only queue orders are
					// checked against the selector here; a message no longer in cache or store is
					// skipped.
					if (consumer.isQueue()) {
						MessageImpl msg = MessageCache.get(connection, myStore, order[0]);
						if (msg == null || !consumer.getSelector().isSelected(msg))
							continue;
					}
					// The receive is claimed once, just before the first usable order; if the
					// time-out check took it first, nothing is sent to this consumer.
					if (isSync && !claimed && !(claimed = consumer.takeSyncReceive(address)))
						break;
					// When markSent reports false, the order is not sent and the next one is
					// tried.
					if (!SendOrderTable.markSent(connection, myStore, order[0], order[2], consumer.getConsumerID()))
						continue;
					SendNotification notification = new SendNotification(order[0], consumer.getConsumerID(), myStore, myCounter);
					notification.setClientSessionAddress(address);
					// order[0] is the message ID, and order[1] equal to 1 marks a redelivery.
					notification.setRedelivered(order[1] == 1);
					notification.setMessageConsumerInfo(new MessageConsumerInfo(consumer.getConsumerID(),
							consumer.getType(), consumer.getListenerID()));
					notifications.add(notification);
					max--;
				}
				// a claimed receive that got no message waits again for one or for its time-out
				if (claimed && max > 0)
					consumer.setSyncReceive(address, syncDeadline);
			}
			// One commit covers the markSent calls for every consumer in the round.
			connection.commit();
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		// Kept for getPreviousNumberOfOrdersSent; it is zero when the round found nothing.
		myPreviousNumberOfOrdersSent = notifications.size();
		if (notifications.size() > 0) {
			// Slots are counted before the notifications enter the queue, so the free count seen
			// in the next round already excludes them.
			myCounter.add(notifications.size());
			mySendingQueue.addSendNotifications(
					(SendNotification[]) notifications.toArray(new SendNotification[notifications.size()]),
					notifications.size());
			incNotificationCount();
			if (JmsService.getVerboseSendOrderStat())
				Server.log(getName() + ": " + notifications.size() + " send orders");
		}
	}
}
