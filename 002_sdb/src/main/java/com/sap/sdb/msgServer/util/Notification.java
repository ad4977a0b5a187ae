package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Base of everything sent between client and server. On the stream a notification is its type
 * id, the header (type, server queue, client session address) and then the body of the subclass.
 */
public abstract class Notification {

	private int myType;
	private String myServerQueue;
	private Address myAddress = new Address(null, null);
	/** true on the server side, where messages are read from clients and written to clients */
	transient boolean myServerSide = false;

	/**
	 * Client session address: the client ID and the ID of the client queue an answer goes to.
	 */
	public static class Address {
		private final StreamString myClientID;
		private final String myQueueID;

		public Address(StreamString clientID, String queueID) {
			myClientID = clientID;
			myQueueID = queueID;
		}

		public StreamString getClientID() {
			return myClientID;
		}

		public String getQueueID() {
			return myQueueID;
		}

		public String toString() {
			return myClientID + "/" + myQueueID;
		}
	}

	Notification() {
	}

	public Notification(String serverQueue) {
		this(0, serverQueue);
	}

	public Notification(int type, String serverQueue) {
		myType = type;
		myServerQueue = serverQueue;
	}

	public int getType() {
		return myType;
	}

	public void setType(int type) {
		myType = type;
	}

	public String getServerQueue() {
		return myServerQueue;
	}

	public Address getClientSessionAddress() {
		return myAddress;
	}

	public void setClientSessionAddress(StreamString clientID, String queueID) {
		myAddress = new Address(clientID, queueID);
	}

	public void setClientSessionAddress(Address address) {
		myAddress = address;
	}

	boolean isServerSide() {
		return myServerSide;
	}

	public String toString() {
		return getClass().getName();
	}

	/**
	 * Reads the header; the type id has been read by getFromClient or getFromServer.
	 */
	void deserialize(ReceiveStream in) throws IOException {
		myType = in.readInt();
		myServerQueue = in.readString();
		StreamString clientID = in.readStreamString();
		myAddress = new Address(clientID, in.readString());
	}

	/**
	 * Writes the type id and the header. The length of the body is not needed on the stream.
	 */
	void serialize(SendStream out, int typeID, int length) throws IOException {
		out.writeInt(typeID);
		out.writeInt(myType);
		out.writeString(myServerQueue);
		out.writeStreamString(myAddress.getClientID());
		out.writeString(myAddress.getQueueID());
	}

	abstract void readFromStream(ReceiveStream in) throws IOException;

	abstract void writeToStream(SendStream out) throws IOException;

	public void sendToServer(SendStream out) throws IOException {
		writeToStream(out);
		out.flush();
	}

	public void sendToClient(SendStream out) throws IOException {
		myServerSide = true;
		writeToStream(out);
		out.flush();
	}

	public static Notification getFromClient(ReceiveStream in) throws IOException {
		return read(in, true);
	}

	public static Notification getFromServer(ReceiveStream in) throws IOException {
		return read(in, false);
	}

	private static Notification read(ReceiveStream in, boolean serverSide) throws IOException {
		int typeID = in.readInt();
		Notification result;
		switch (typeID) {
			case 1: result = new MessageNotification(); break;
			case 2: result = new AckOneMessageByClientNotification(); break;
			case 3: result = new AdminNotification(); break;
			case 4: result = new ActivateAdminNotification(); break;
			case 5: result = new OkNotification(); break;
			case 6: result = new ErrorNotification(); break;
			case 7: result = new IDNotification(); break;
			case 8: result = new PingNotification(); break;
			case 9: result = new ClientEndTransNotification(); break;
			case 10: result = new PingReplyNotification(); break;
			case 11: result = new DestinationAdminNotification(); break;
			case 12: result = new ListDestAdminNotification(); break;
			case 13: result = new DeactivateAdminNotification(); break;
			case 14: result = new ResetAdminNotification(); break;
			case 15: result = new BrowserNotification(); break;
			case 16: result = new BrowserRegNotification(); break;
			case 17: result = new ServerTimeNotification(); break;
			case 18: result = new SyncReceiveNotification(); break;
			case 19: result = new TimeOutNotification(); break;
			case 20: result = new VectorNotification(); break;
			case 21: result = new RequestServerTimeAdminNotification(); break;
			default: throw new IOException("unknown notification type: " + typeID);
		}
		result.myServerSide = serverSide;
		result.readFromStream(in);
		return result;
	}
}
