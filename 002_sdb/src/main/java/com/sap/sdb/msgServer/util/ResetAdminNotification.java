/*
 * Carries one message and consumer pair, with two flags, as an admin notification; writeToStream
 * and readFromStream handle the fields in the same order after the common header.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Puts the send order of a message for a consumer back, so the message is delivered again.
 */
public class ResetAdminNotification extends AdminNotification {

	/**
	 * Filled either by the public constructor or by readFromStream.
	 */
	private long myMessageID;
	private long myConsumerID;
	private boolean myIsQueue;
	private boolean myIsDurable;

	/**
	 * Leaves all fields at zero or false until readFromStream fills them.
	 */
	ResetAdminNotification() {
	}

	public ResetAdminNotification(long messageID, long consumerID, boolean isQueue, boolean isDurable) {
		super(-1);
		myMessageID = messageID;
		myConsumerID = consumerID;
		myIsQueue = isQueue;
		myIsDurable = isDurable;
	}

	public long getMessageID() {
		return myMessageID;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	public boolean getIsQueue() {
		return myIsQueue;
	}

	public boolean getIsDurable() {
		return myIsDurable;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myMessageID = in.readLong();
		myConsumerID = in.readLong();
		myIsQueue = in.readBoolean();
		myIsDurable = in.readBoolean();
	}

	void writeToStream(SendStream out) throws IOException {
		// The 18 matches the bytes written below: two longs of 8 bytes and two booleans of 1 byte
		// each.
		super.serialize(out, 14, 18);
		out.writeLong(myMessageID);
		out.writeLong(myConsumerID);
		out.writeBoolean(myIsQueue);
		out.writeBoolean(myIsDurable);
	}
}
