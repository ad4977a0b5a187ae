package com.sap.sdb.msgServer.util;

/**
 * Counts the send notifications between the polling threads and the socket writers, so no more
 * than the limit are under way at once.
 */
public class SendingNotificationCounter {

	private final int myLimit;
	private int myUsed = 0;

	public SendingNotificationCounter(int limit) {
		myLimit = limit;
	}

	public synchronized int used() {
		return myUsed;
	}

	/**
	 * @return how many send notifications may still be added
	 */
	public synchronized int free() {
		return Math.max(0, myLimit - myUsed);
	}

	public synchronized void add(int count) {
		myUsed += count;
	}

	public synchronized void release() {
		if (myUsed > 0)
			myUsed--;
	}
}
