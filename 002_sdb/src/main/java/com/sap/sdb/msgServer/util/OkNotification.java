/*
 * A reply with no body: only the shared header is written and read, under type id 5.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Positive answer without data.
 */
public class OkNotification extends Notification {

	public OkNotification() {
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
	}

	void writeToStream(SendStream out) throws IOException {
		// The id 5 must match the case in Notification.read, or the reply is read as another type.
		super.serialize(out, 5, 0);
	}
}
