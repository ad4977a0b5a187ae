/*
 * Answer under type id 7 whose body is one long after the header, such as a consumer ID created on
 * the server.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Answer carrying an ID, e.g. the server side consumer ID.
 */
public class IDNotification extends Notification {

	private long myID;

	IDNotification() {
	}

	public IDNotification(long id) {
		myID = id;
	}

	public long getID() {
		return myID;
	}

	public String toString() {
		return super.toString() + ": " + myID;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myID = in.readLong();
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 7, 8);
		out.writeLong(myID);
	}
}
