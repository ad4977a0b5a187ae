package com.sap.sdb.msgServer.util;

/**
 * The consumer a message is delivered to: server side ID, type (0 queue receiver, 1 topic
 * subscriber, 2 durable topic subscriber) and the client side ID of its listener.
 */
public class MessageConsumerInfo {

	private long myConsumerID;
	private int myType;
	private Integer myMessageListener;

	public MessageConsumerInfo(long consumerID, int type, Integer messageListener) {
		myConsumerID = consumerID;
		myType = type;
		myMessageListener = messageListener;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	public int getType() {
		return myType;
	}

	public boolean isQueueReceiver() {
		return myType == 0;
	}

	public Integer getMessageListener() {
		return myMessageListener;
	}
}
