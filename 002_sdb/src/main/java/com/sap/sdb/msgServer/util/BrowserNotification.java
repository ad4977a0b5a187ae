/*
 * Carries a destination name, the last message ID and an ID, with the type chosen by the caller.
 * The name is kept as a StreamString, and the fields are read back in the order they are written.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class BrowserNotification extends Notification
{
	private StreamString _destName;
	private long _lastMessageID;
	private long _id;
	
	public final static int QUEUE_BROWSER_NOTIFICATION = 0;
	public final static int TOPIC_BROWSER_NOTIFICATION = 1;
	
	BrowserNotification()
	{
		_destName = null;
		_lastMessageID = 0;
		_id = 0;
	}
	
	public BrowserNotification(String destName, long lastMessageID, long id, int type)
	{
		super(type, "rec");
		_destName = StreamString.create(destName);
		_lastMessageID = lastMessageID;
		_id = id;
	}
	
	public String getDestName() { return StreamString.getString(_destName); }
	public long getLastMessageID() { return _lastMessageID; }
	public long getID() { return _id; }
	
	void readFromStream(ReceiveStream in) throws IOException
	{
		super.deserialize(in);
		_destName = in.readStreamString();
		_lastMessageID = in.readLong();
		_id  = in.readLong();
	}

	void writeToStream(SendStream out) throws IOException
	{
	    // 4 * 4 = 16 bytes covers the two longs written after the name, 8 bytes each.
	    super.serialize(out, 15, 
	    		        SendStream.getStreamStringLength(_destName) + (4 * 4));
	    out.writeStreamString(_destName);
	    out.writeLong(_lastMessageID);
	    out.writeLong(_id);
	}
}
