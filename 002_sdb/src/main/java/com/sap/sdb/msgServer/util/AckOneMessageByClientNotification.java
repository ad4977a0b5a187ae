/*
 * Carries one message acknowledgement: message ID, consumer ID, delivery mode and whether the
 * message came from a queue. readFromStream must take the fields in the same order writeToStream
 * puts them, after the parent part.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class AckOneMessageByClientNotification extends Notification {

	public static final transient int ROLLBACK = 0;
	public static final transient int COMMIT = 1;

	private long myMessageID;
	private long myConsumerID;
	private byte myDeliveryMode;
	private boolean myIsQueueMessage;

	//for deserialization only!!!
	AckOneMessageByClientNotification() {
		this.myMessageID = 0;
		this.myConsumerID = 0;
	}

	public AckOneMessageByClientNotification(int type, int modeDelivery, long messageID, long ConsumerID, boolean isQueueMessage) {
		super(type, "ack");
		this.myMessageID = messageID;
		this.myConsumerID = ConsumerID;
		this.myIsQueueMessage = isQueueMessage;
		setDeliveryMode(modeDelivery);
	}

	public long getConsumerID() {
		return this.myConsumerID;
	}

	public int getDeliveryMode()  {
		return this.myDeliveryMode;
	}

	public long getMessageID()   {
		return this.myMessageID;
	}

	public boolean isQueueMessage() {
		return this.myIsQueueMessage;
	}

	public void setConsumerID(long consumerID) {
		this.myConsumerID = consumerID;
	}

	public void setDeliveryMode(int modeDelivery) {
		// The cast keeps only the low 8 bits: 1 stays 1, while 200 would read back from
		// getDeliveryMode as -56.
		this.myDeliveryMode = (byte) modeDelivery;
	}

	public void setIsQueueMessage(boolean isQueueMessage) {
		this.myIsQueueMessage = isQueueMessage;
	}

	public void setMessageID(long messageID) {
		this.myMessageID = messageID;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		this.myDeliveryMode = in.readByte();
		this.myMessageID = in.readLong();
		this.myConsumerID = in.readLong();
		this.myIsQueueMessage = in.readBoolean();
	}

	void writeToStream(SendStream out) throws IOException {
		// The body length 1+8+8+1 = 18 counts the mode byte, the two longs and the boolean written
		// below.
		super.serialize(out, 2, 1+8+8+1);
	    out.writeByte(this.myDeliveryMode);
	    out.writeLong(this.myMessageID);
	    out.writeLong(this.myConsumerID);
	    out.writeBoolean(this.myIsQueueMessage);
	}
}
