/*
 * Keeps a per-database list of message types with at most one entry per type, newest first, and
 * raises DM_EVENT_MESSAGES_CHANGED on the database's event manager when the list changes.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessage;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessages;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

import java.util.ArrayList;
import java.util.Iterator;

public class
	DM_DatabaseMessages
extends
	DM_DatabaseObject
implements
	IDM_DatabaseMessages
{
	/**
	 * Index 0 is always the most recently added message, which getLastMessage relies on.
	 */
	private ArrayList<IDM_DatabaseMessage>			messages = new ArrayList<IDM_DatabaseMessage>();

	public
		DM_DatabaseMessages(
			IDM_Database				database)
	{
		super(database);
	}

	public void
		add(
			DM_DATABASE_MESSAGE	type)
	{
		boolean raiseEvent = false;
		// A type already present is not added again and raises no event, so repeated adds leave
		// the list unchanged.
		if(!contains(type)) {
			messages.add(0, new DM_DatabaseMessage(database, type));
			raiseEvent = true;
		}
		if(raiseEvent) {
			database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_MESSAGES_CHANGED);
		}
	}

	public void
		remove(
			DM_DATABASE_MESSAGE	type)
	{
		boolean raiseEvent = false;
		// Iterates a snapshot array, so removing from messages inside the loop does not skip
		// entries.
		IDM_DatabaseMessage[] messageArray = getMessages();
		for(int i=0; i<messageArray.length; i++) {
			IDM_DatabaseMessage message = messageArray[i];
			if(message.getType() == type) {
				messages.remove(message);
				database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_MESSAGES_CHANGED);
				raiseEvent = true;
			}
		}
		if(raiseEvent) {
			database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_MESSAGES_CHANGED);
		}
	}

	public boolean
		contains(
			DM_DATABASE_MESSAGE	type)
	{
		// Linear scan comparing enum identity that stops at the first match.
		boolean contains = false;
		Iterator<IDM_DatabaseMessage> i = messages.iterator();
		while(i.hasNext()) {
			IDM_DatabaseMessage message = i.next();
			if(message.getType() == type) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public IDM_DatabaseMessage[]
		getMessages()
	{
		return messages.toArray(new IDM_DatabaseMessage[messages.size()]);
	}

	public IDM_DatabaseMessage
		getLastMessage()
	{
		if(messages.size() > 0) {
			return messages.get(0);
		}
		return null;
	}
}
