package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Unregisters (type 0), unsubscribes (type 1), holds back (type 2) or reactivates (type 3) a
 * consumer. With remove set, the consumer and its send orders are deleted.
 */
public class DeactivateAdminNotification extends AdminNotification {

	private String mySessionAddress;
	private boolean myRemove;
	private long myConsumerID;

	DeactivateAdminNotification() {
	}

	public DeactivateAdminNotification(int type, String sessionAddress, boolean remove, long consumerID) {
		super(type);
		mySessionAddress = sessionAddress;
		myRemove = remove;
		myConsumerID = consumerID;
	}

	public String getSessionAddress() {
		return mySessionAddress;
	}

	public boolean getRemove() {
		return myRemove;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		mySessionAddress = in.readString();
		myRemove = in.readBoolean();
		myConsumerID = in.readLong();
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 13, -1);
		out.writeString(mySessionAddress);
		out.writeBoolean(myRemove);
		out.writeLong(myConsumerID);
	}
}
