/*
 * Carries one message with its transaction ID, port, redelivery flag and target consumer under
 * type id 1. On the stream the header comes first, then those three fields, and then the consumer
 * info and the message, each only when present. Which side is reading or writing picks the message
 * codec, so one class serves both directions.
 */
package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.client.MessageImpl;

import java.io.IOException;

/**
 * Carries a message: from a producer to the server ("rec"), and from the server to the
 * consumer it is delivered to. A browser gets one with no message at the end of the
 * destination.
 */
public class MessageNotification extends Notification {

	private MessageImpl myMessage;
	private long myTransactionID;
	private int myPort;
	private MessageConsumerInfo myConsumerInfo;
	private boolean myRedelivered;

	MessageNotification() {
	}

	public MessageNotification(MessageImpl message, long transactionID) {
		super("rec");
		myMessage = message;
		myTransactionID = transactionID;
	}

	public MessageImpl getMessage() {
		return myMessage;
	}

	public void setMessage(MessageImpl message) {
		myMessage = message;
	}

	public long getTransactionID() {
		return myTransactionID;
	}

	public int getPort() {
		return myPort;
	}

	public void setPort(int port) {
		myPort = port;
	}

	public MessageConsumerInfo getMessageConsumerInfo() {
		return myConsumerInfo;
	}

	public void setMessageConsumerInfo(MessageConsumerInfo info) {
		myConsumerInfo = info;
	}

	public boolean getRedelivered() {
		return myRedelivered;
	}

	public void setRedelivered(boolean redelivered) {
		myRedelivered = redelivered;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myTransactionID = in.readLong();
		myPort = in.readInt();
		myRedelivered = in.readBoolean();
		if (!in.isNullObject())
			myConsumerInfo = new MessageConsumerInfo(in.readLong(), in.readInt(), in.readInteger());
		if (!in.isNullObject())
			myMessage = isServerSide() ? MessageImpl.receiveFromClient(in) : MessageImpl.receiveFromServer(in);
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 1, -1);
		out.writeLong(myTransactionID);
		out.writeInt(myPort);
		out.writeBoolean(myRedelivered);
		if (out.isWriteObject(myConsumerInfo)) {
			out.writeLong(myConsumerInfo.getConsumerID());
			out.writeInt(myConsumerInfo.getType());
			out.writeInteger(myConsumerInfo.getMessageListener());
		}
		if (out.isWriteObject(myMessage)) {
			// sendToClient also gets the redelivery flag, so the consumer can see that the message
			// was delivered before.
			if (isServerSide())
				myMessage.sendToClient(out, myRedelivered);
			else
				myMessage.sendToServer(out);
		}
	}
}
