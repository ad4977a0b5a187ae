package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.agents.JmsThread;

import java.util.LinkedList;

/**
 * FIFO of notifications with an ID, taken by blocking pops. Queues created without an ID get a
 * number unique in this JVM.
 */
public abstract class NotificationQueue {

	private static long s_lastID = 0;

	private final String myID;
	private final LinkedList myList = new LinkedList();
	private boolean myIsDeactivated = false;

	protected NotificationQueue() {
		this(null);
	}

	protected NotificationQueue(String id) {
		synchronized (NotificationQueue.class) {
			myID = (id != null) ? id : String.valueOf(++s_lastID);
		}
	}

	public String getID() {
		return myID;
	}

	public void push(Notification notification) {
		synchronized (myList) {
			myList.addLast(notification);
			myList.notifyAll();
		}
	}

	public void pushBack(Notification notification) {
		synchronized (myList) {
			myList.addFirst(notification);
			myList.notifyAll();
		}
	}

	/**
	 * Waits until a notification is there.
	 */
	public Notification pop() throws InterruptedException {
		return pop(0L);
	}

	/**
	 * Waits at most timeout milliseconds (0: no limit).
	 *
	 * @return the first notification, or null on time-out
	 */
	public Notification pop(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (myList) {
			while (myList.isEmpty()) {
				long wait = 0L;
				if (timeout > 0) {
					wait = end - System.currentTimeMillis();
					if (wait <= 0)
						return null;
				}
				JmsThread.performWait(myList, wait, "notification in " + myID);
			}
			return (Notification) myList.removeFirst();
		}
	}

	public int getQueueSize() {
		synchronized (myList) {
			return myList.size();
		}
	}

	public void clear() {
		synchronized (myList) {
			myList.clear();
		}
	}

	public boolean isDeactivated() {
		return myIsDeactivated;
	}

	public void setIsDeactivated(boolean deactivated) {
		myIsDeactivated = deactivated;
	}
}
