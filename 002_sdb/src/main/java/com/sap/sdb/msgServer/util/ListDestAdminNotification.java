/*
 * Listing request sent under type id 12. After the header it writes the queue flag, then the name,
 * and readFromStream reads them back in that order.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Lists the destinations matching a name pattern (type 0) or the subscriptions of one
 * destination (type 1).
 */
public class ListDestAdminNotification extends AdminNotification {

	private boolean myIsQueue;
	private String myName;

	ListDestAdminNotification() {
	}

	public ListDestAdminNotification(int type, boolean isQueue, String name) {
		super(type);
		myIsQueue = isQueue;
		myName = name;
	}

	public boolean getIsQueue() {
		return myIsQueue;
	}

	public String getName() {
		return myName;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myIsQueue = in.readBoolean();
		myName = in.readString();
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 12, -1);
		out.writeBoolean(myIsQueue);
		out.writeString(myName);
	}
}
