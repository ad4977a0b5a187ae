package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Asks for the server time; answered with a ServerTimeNotification.
 */
public class RequestServerTimeAdminNotification extends AdminNotification {

	public RequestServerTimeAdminNotification() {
		super(-1);
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 21, 0);
	}
}
