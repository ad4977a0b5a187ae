/*
 * Describes a consumer to activate: destination, subscription, client ID, session queue ID and
 * selector held as StreamString values, plus a listener ID, a consumer ID and four flags. String
 * arguments are wrapped with StreamString.create and getters unwrap them with
 * StreamString.getString, while the client ID stays a StreamString throughout. The stream form is
 * the parent part, the five strings, the listener ID, the consumer ID and the four flags, in the
 * same order for reading and writing.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class ActivateAdminNotification extends AdminNotification {

	private StreamString myDestinationName;
	private StreamString mySubscriptionName;
	private StreamString myClientID;
	private StreamString mySessionQueueID;
	private Integer mySessionListenerID;
	private long myConsumerID;
	private StreamString myMsgSelector;

	private boolean myIsQueue;
	private boolean myIsDurable;
	private boolean myIsActive;
	private boolean myNoLocal;
	/**
	 * Set only through setSecondTry; the stream methods neither write nor read it, so a copy built
	 * by readFromStream reports false.
	 */
	private boolean mySecondTry;

	//for deserialization only!!!
	ActivateAdminNotification() {
		myDestinationName = null;
		mySubscriptionName = null;
		myClientID = null;
		mySessionQueueID = null;
		myMsgSelector = null;
		mySessionListenerID = null;
		myConsumerID = 0;
		myIsQueue = false;
		myIsDurable = false;
		myIsActive = false;
		myNoLocal = false;
		mySecondTry = false;
	}

	public ActivateAdminNotification(String destinationName,
									 String subscriptionName,
									 StreamString clientID,
									 String sessionQueueID,
									 Integer sessionListenerID,
									 boolean isQueue,
									 boolean isDurable,
									 long consumerID,
									 String msgSelector,
									 boolean isActive, 
	                                 boolean bNoLocal) 
	{
		super(-1);
		myDestinationName = StreamString.create(destinationName);
		mySubscriptionName = StreamString.create(subscriptionName);
		// Unlike the other names, the client ID is stored as given, without going through
		// StreamString.create.
		myClientID = clientID;
		mySessionQueueID = StreamString.create(sessionQueueID);
		mySessionListenerID = sessionListenerID;
		myIsQueue = isQueue;
		myIsDurable = isDurable;
		myConsumerID = consumerID;
		myMsgSelector = StreamString.create(msgSelector);
		myIsActive = isActive;
		myNoLocal = bNoLocal;
	}

	public boolean getIsDurable()  {
		return myIsDurable;
	}

	public boolean getNoLocal() {
		return myNoLocal;
	}
	
	public boolean getIsQueue() {
		return myIsQueue;
	}

	public String getDestinationName() {
		return StreamString.getString(myDestinationName);
	}

	public String getSubscriptionName()   {
		return StreamString.getString(mySubscriptionName);
	}

	public StreamString getClientID() {
		return myClientID;
	}

	public String getSessionQueueID() {
		return StreamString.getString(mySessionQueueID);
	}

	public Integer getSessionListenerID() {
		return mySessionListenerID;
	}

	public long getConsumerID() {
		return myConsumerID;
	}

	public String getMessageSelector() {
		return StreamString.getString(myMsgSelector);
	}

	public boolean getIsActive() {
		return myIsActive;
	}

	public void setSecondTry() {
		mySecondTry = true;
	}

	public boolean getSecondTry() {
		return mySecondTry;
	}


	/**
	 * Must read in exactly the order writeToStream writes, because each value is taken from the
	 * stream in sequence.
	 */
	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myDestinationName = in.readStreamString();
		mySubscriptionName = in.readStreamString();
		myClientID = in.readStreamString();
		mySessionQueueID = in.readStreamString();
		myMsgSelector = in.readStreamString();
		mySessionListenerID = in.readInteger();
		myConsumerID = in.readLong();
		myIsQueue = in.readBoolean();
		myIsDurable = in.readBoolean();
		myIsActive = in.readBoolean();
		myNoLocal = in.readBoolean();
	}

	void writeToStream(SendStream out) throws IOException {
		// The declared body length sums the encoded size of each string and of the listener ID, 8
		// for the consumer ID and one byte per flag; adding or removing a field means changing
		// this sum too.
		super.serialize(out, 4,
		        (SendStream.getStreamStringLength(myDestinationName)) +
		        (SendStream.getStreamStringLength(mySubscriptionName)) +
		        (SendStream.getStreamStringLength(myClientID)) +
		        (SendStream.getStreamStringLength(mySessionQueueID)) +
		        (SendStream.getStreamStringLength(myMsgSelector)) +
		        (SendStream.getIntegerLength(mySessionListenerID)) +
		        (8) + 4 /*bools AS byte*/);
	    out.writeStreamString(myDestinationName);
	    out.writeStreamString(mySubscriptionName);
	    out.writeStreamString(myClientID);
	    out.writeStreamString(mySessionQueueID);
	    out.writeStreamString(myMsgSelector);
	    out.writeInteger(mySessionListenerID);
	    out.writeLong(myConsumerID);
		out.writeBoolean(myIsQueue);
	    out.writeBoolean(myIsDurable);
	    out.writeBoolean(myIsActive);
	    out.writeBoolean(myNoLocal);
	}


}
