/*
 * Carries a registration flag, an ID and a message selector; unlike its siblings it passes no type
 * to the parent constructor. The selector is a plain String written with writeString, so serialize
 * gets -1 rather than a precomputed length.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class BrowserRegNotification extends Notification
{
	private long        myID;
	private boolean     myRegister;
	private String      myMsgSelector;

	BrowserRegNotification()
	{
	    myID = 0;
		myRegister = false;
		myMsgSelector = null;
	}
	
	public BrowserRegNotification(boolean register, long id, String msgSelector)	{
		super("adm");
		myID = id;
		myRegister = register;
		myMsgSelector = msgSelector;
	}
	public String getMsgSelector()	{
		return myMsgSelector;
	}
	public boolean getRegister() {
		return myRegister;
	}
	public long getID() {
		return myID;
	}
	
	void readFromStream(ReceiveStream in) throws IOException 
	{
		super.deserialize(in);
		myID = in.readLong();
		myRegister = in.readBoolean();
		myMsgSelector = in.readString();
	}

	void writeToStream(SendStream out) throws IOException
	{
	    // -1: length not known in advance
	    super.serialize(out, 16, -1);
	    out.writeLong(myID);
	    out.writeBoolean(myRegister);
	    out.writeString(myMsgSelector);
	}
}
