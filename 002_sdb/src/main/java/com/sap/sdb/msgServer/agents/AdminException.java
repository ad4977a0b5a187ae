package com.sap.sdb.msgServer.agents;

/**
 * An administration request could not be carried out.
 */
public class AdminException extends Exception {

	public AdminException(String detail) {
		super(detail);
	}
}
