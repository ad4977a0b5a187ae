package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.util.Vector;

/**
 * Ends a client transaction as COMMIT or ROLLBACK. It carries per-mode sent counts and the send
 * order keys of received messages.
 */
public class ClientEndTransNotification extends Notification
{
	/*
	 * Counts of messages sent in the current transaction,
	 * per delivery mode.
	 */
	private int myTransientSentCount;
	private int myPersistentSentCount;
		
	/*
	 * Send order keys of received messages, collected for writing.
	 */
	private Vector myWriteTransientSendOrderKeys = null;
	private Vector myWritePersistentSendOrderKeys = null;
	
	/*
	 * Send order keys as read from the stream.
	 */
	private SendOrderKey[] myReadTransientSendOrderKeys = null;
    private SendOrderKey[] myReadPersistentSendOrderKeys = null;
    
	/*
	 * Associated Transaction ID for rollback / commit calls.
	 */
	private long myTransactionID;

	
	public final static int ROLLBACK = 0;
	public final static int COMMIT = 1;
		

	/**
	 * Used when reading from a stream; the write lists are not initialized.
	 */
	public ClientEndTransNotification()
	{
		super("ack");
	        myTransactionID = -1;
		myTransientSentCount = 0;
		myPersistentSentCount = 0;
	}

	/**
	 * Used for writing.
	 * @param initialListCapacity initial capacity of the send order key lists
	 */
	public ClientEndTransNotification(int initialListCapacity)
	{
		super("ack");
		
		this.myWriteTransientSendOrderKeys = new Vector(initialListCapacity);
		this.myWritePersistentSendOrderKeys = new Vector(initialListCapacity);

		// -1 means no transaction is set yet.
		initForWrite(-1);
	}
	
    /*
     * Records the send order key of a received message for the given delivery mode.
     */
	public void addReceivedMessage(SendOrderKey aSendOrderKey, int modeDelivery  /*1 = NON_PERSISTENT, else PERSISTENT*/)	{

		// Only 1 counts as non-persistent; every other value is treated as persistent.
		if (modeDelivery == 1) {
			this.myWriteTransientSendOrderKeys.add(aSendOrderKey);
		} else {
			this.myWritePersistentSendOrderKeys.add(aSendOrderKey);
		}
	}

	public void incrSentMessage(int modeDelivery) {
		if (modeDelivery == 1) {
			this.myTransientSentCount++;
		} else {
			this.myPersistentSentCount++;
		}
	}

	/**
	 * Resets the instance for the next transaction. Vector.clear keeps the list capacity.
	 */
	public void initForWrite(long transactionId)	{
		this.myTransactionID = transactionId;
		this.myTransientSentCount = 0;
		this.myPersistentSentCount = 0;
		this.myWriteTransientSendOrderKeys.clear();
		this.myWritePersistentSendOrderKeys.clear();
	}

	public int getPersistentSentCount() {
		return myPersistentSentCount;
	}

	/**
	 * Returns the lists read from the stream, not those filled by addReceivedMessage. Null when
	 * the list was empty.
	 */
	public SendOrderKey[] getSendOrderKeys(int modeDelivery /*1 = NON_PERSISTENT, else PERSISTENT*/) {
		return (modeDelivery == 1
		        ? myReadTransientSendOrderKeys
		        : myReadPersistentSendOrderKeys
		       );
	}

	public long getTransactionID() {
		return myTransactionID;
	}

	public int getTransientSentCount() {
		return myTransientSentCount;
	}

	/**
	 * True only when nothing was sent and no received message was recorded.
	 */
	public boolean isEmptyAtClientSide() {
		return (this.myTransientSentCount == 0) &&
		       (this.myPersistentSentCount == 0) &&
		       (this.myWriteTransientSendOrderKeys.isEmpty()) &&
		       (this.myWritePersistentSendOrderKeys.isEmpty());   
	}

	public void setTransactionID(long transactionID) {
		this.myTransactionID = transactionID;
	}


	/**
	 * @param in stream from which this notification part will be read beginning 
	 * at the current position.
	 * No initLists but initialization from stream.
	 */
	void readFromStream(ReceiveStream in) throws IOException
	{
		// The order mirrors writeToStream: ID, the two counts, then the transient and persistent
		// key lists.
		super.deserialize(in);

		myTransactionID = in.readLong();
		myTransientSentCount = in.readInt();
		myPersistentSentCount = in.readInt();
		myReadTransientSendOrderKeys = readSendOrderKeyList(in);	
	    myReadPersistentSendOrderKeys = readSendOrderKeyList(in);	
	}

	/*
	 * Returns null for an empty list.
	 */
	private SendOrderKey[] readSendOrderKeyList(ReceiveStream in) throws IOException {

		// A size of 0 or below yields null rather than an empty array, so callers must check for
		// null.
		int size = in.readInt();

		if(size < 1) {
		   return null;
		}

		Vector list = new Vector();

		for (int i = 0; i < size; i++) {
			list.add(SendOrderKey.deserialize(in));
		}
		return (SendOrderKey[]) list.toArray(new SendOrderKey[list.size()]);
	}

	/**
	 * Writes the body of this notification into an existing SendStream.
	 * @param out stream to which this notification will be written.
	 */
	void writeToStream(SendStream out) throws IOException
	{
		// 4+4+8+4+4 = 24 bytes: an 8-byte transaction ID, two int counts and two int list sizes.
		// Then one fixed-length entry per key.
		int length = (4+4+8+4+4)
                     + (SendOrderKey.getSerializationLength() * this.myWriteTransientSendOrderKeys.size())
                     + (SendOrderKey.getSerializationLength() * this.myWritePersistentSendOrderKeys.size());
	    // Type 9.
	    super.serialize(out, 9, length);
	    out.writeLong(myTransactionID);
	    out.writeInt(myTransientSentCount);
	    out.writeInt(myPersistentSentCount);
	    writeSendOrderKeyList(out, myWriteTransientSendOrderKeys);
	    writeSendOrderKeyList(out, myWritePersistentSendOrderKeys);
	}

	private void writeSendOrderKeyList(SendStream out, Vector sendOrderKeys) throws IOException
	{
		// A null list is written as size 0, which is read back as null.
		int size = sendOrderKeys == null ? 0 : sendOrderKeys.size();

		out.writeInt(size);

		for (int i = 0; i < size; i++) {
			SendOrderKey key = (SendOrderKey) sendOrderKeys.get(i);
			key.serialize(out);
		}
	}

}
