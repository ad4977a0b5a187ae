/*
 * Reply to a ping notification: it reads and writes only the fields of the Notification base, and
 * writes them with the arguments 10 and 0.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Answer to a PingNotification.
 */
public class PingReplyNotification extends Notification {

	public PingReplyNotification() {
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 10, 0);
	}
}
