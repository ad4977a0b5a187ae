/*
 * Holds the message ID, consumer ID and queue flag as one key, written and read as a fixed 17-byte
 * record.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Identifies a send order: the message and the consumer it is sent to.
 */
public class SendOrderKey {

	private long myMessageID;
	private long myConsumerID;
	private boolean myIsQueue;

	public SendOrderKey(long messageID, long consumerID, boolean isQueue) {
		myMessageID = messageID;
		myConsumerID = consumerID;
		myIsQueue = isQueue;
	}

	public long getMessageID() {
		return myMessageID;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	public boolean isQueue() {
		return myIsQueue;
	}

	public static int getSerializationLength() {
		// Two longs and one boolean, as written by serialize, giving 17 bytes.
		return 8 + 8 + 1;
	}

	public static SendOrderKey deserialize(ReceiveStream in) throws IOException {
		// Java evaluates arguments left to right, so the first long read is the message ID and the
		// second the consumer ID, matching serialize.
		return new SendOrderKey(in.readLong(), in.readLong(), in.readBoolean());
	}

	public void serialize(SendStream out) throws IOException {
		out.writeLong(myMessageID);
		out.writeLong(myConsumerID);
		out.writeBoolean(myIsQueue);
	}
}
