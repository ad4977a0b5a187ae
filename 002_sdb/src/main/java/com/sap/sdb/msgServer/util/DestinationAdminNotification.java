/*
 * Carries a destination request under type id 11: queue or topic, temporary flag, name and any
 * number of read or write passwords. The fields go on the stream after the header in the same
 * order they are read back.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.util.Vector;

/**
 * Creates (type 0) or drops (type 1) a destination, or asks for its send order count (type 2).
 */
public class DestinationAdminNotification extends AdminNotification {

	private boolean myIsQueue;
	private boolean myIsTemporary;
	private String myName;
	private Vector myAuths = new Vector();

	DestinationAdminNotification() {
	}

	public DestinationAdminNotification(int type, boolean isQueue, boolean isTemporary, String name) {
		super(type);
		myIsQueue = isQueue;
		myIsTemporary = isTemporary;
		myName = name;
	}

	/**
	 * Appends, so several auths can be sent with one request; a received notification replaces the
	 * whole vector with the one read from the stream.
	 */
	public void setDestinationAuth(DestinationAuth auth) {
		myAuths.add(auth);
	}

	public Vector getDestinationAuths() {
		return myAuths;
	}

	public boolean getIsQueue() {
		return myIsQueue;
	}

	public boolean getIsTemporary() {
		return myIsTemporary;
	}

	public String getName() {
		return myName;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myIsQueue = in.readBoolean();
		myIsTemporary = in.readBoolean();
		myName = in.readString();
		myAuths = in.readVector();
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 11, -1);
		out.writeBoolean(myIsQueue);
		out.writeBoolean(myIsTemporary);
		out.writeString(myName);
		out.writeVector(myAuths);
	}
}
