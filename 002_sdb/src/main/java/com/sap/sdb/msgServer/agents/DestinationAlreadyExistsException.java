package com.sap.sdb.msgServer.agents;

/**
 * A topic or queue of that name exists already.
 */
public class DestinationAlreadyExistsException extends AdminException {

	public DestinationAlreadyExistsException(String detail) {
		super(detail);
	}
}
