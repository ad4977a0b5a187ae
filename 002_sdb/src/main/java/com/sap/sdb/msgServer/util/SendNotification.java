package com.sap.sdb.msgServer.util;

/**
 * A send order on its way from the store to the consumer: built by a MessageBuilder and written
 * by a SocketWriter. The client reads it as a MessageNotification.
 */
public class SendNotification extends MessageNotification {

	public static final int STATE_NEW = 0;
	public static final int STATE_BUILD = 1;
	public static final int STATE_IN_SEND_QUEUE = 2;
	public static final int STATE_SENDING = 3;

	private long myMessageID;
	private long myConsumerID;
	private int myStore;
	private int myState = STATE_NEW;
	private SendingNotificationCounter myCounter;

	public SendNotification(long messageID, long consumerID, int store, SendingNotificationCounter counter) {
		myMessageID = messageID;
		myConsumerID = consumerID;
		myStore = store;
		myCounter = counter;
	}

	/**
	 * Frees the place of this notification in the sending counter.
	 */
	public void release() {
		myCounter.release();
	}

	public long getMessageID() {
		return myMessageID;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	/**
	 * @return 2 for the persistent, 1 for the transient store
	 */
	public int getStore() {
		return myStore;
	}

	public int getState() {
		return myState;
	}

	public void setIsBuildMessage() {
		myState = STATE_BUILD;
	}

	public void setIsInSendQueue() {
		myState = STATE_IN_SEND_QUEUE;
	}

	public void setIsSending() {
		myState = STATE_SENDING;
	}
}
