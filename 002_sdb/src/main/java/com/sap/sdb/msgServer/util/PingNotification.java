package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Checks that the other side is alive; answered with a PingReplyNotification.
 */
public class PingNotification extends Notification {

	public PingNotification() {
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 8, 0);
	}
}
