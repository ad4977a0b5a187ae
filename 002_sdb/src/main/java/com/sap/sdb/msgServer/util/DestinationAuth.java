/*
 * One password entry: isRead true marks a read password, false a write password. Holds only
 * strings and a boolean, so it can be serialized as is.
 */
package com.sap.sdb.msgServer.util;

import java.io.Serializable;

/**
 * A read or write password of a destination.
 */
public class DestinationAuth implements Serializable {

	private String myUser;
	private String myPassword;
	private boolean myIsRead;

	public DestinationAuth(String user, String password, boolean isRead) {
		myUser = user;
		myPassword = password;
		myIsRead = isRead;
	}

	public String getUser() {
		return myUser;
	}

	public String getPassword() {
		return myPassword;
	}

	public boolean isRead() {
		return myIsRead;
	}
}
