/*
 * Base for administrative notifications: it tags them "adm", and its stream form is only the
 * parent part, with body length 0.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class AdminNotification extends Notification {

	AdminNotification()	{
	}
	
	public AdminNotification(int type) {
		super(type, "adm");
	}
	
	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 3, 0);
	}

}
