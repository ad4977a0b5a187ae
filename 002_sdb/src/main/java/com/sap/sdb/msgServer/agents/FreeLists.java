/*
 * getOkNotification builds a new OkNotification on each call and does not depend on createInstance
 * having been called.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.util.OkNotification;

/**
 * Source of the answer notifications the agents send.
 */
public class FreeLists {

	private static FreeLists s_instance = null;

	private FreeLists() {
	}

	public static synchronized void createInstance(int size) {
		s_instance = new FreeLists();
	}

	public static synchronized void destroyInstance() {
		s_instance = null;
	}

	public static OkNotification getOkNotification() {
		return new OkNotification();
	}
}
