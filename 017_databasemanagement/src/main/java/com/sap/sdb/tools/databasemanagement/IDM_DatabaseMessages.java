package com.sap.sdb.tools.databasemanagement;

/**
 * database messages
 * 
 */
public interface IDM_DatabaseMessages extends IDM_DatabaseObject {

	/**
	 * add the database message to the list
	 * @param type the type of the database message
	 */
	void add(DM_DATABASE_MESSAGE type);
	
	/**
	 * remove the database message from the list
	 * @param type the type of the database message
	 */
	void remove(DM_DATABASE_MESSAGE type);

	/**
	 * checks if the list of database messages contains a message with the given type
	 * @param message type of the message
	 * @return true if a database message with the given type exists
	 */
	boolean contains(DM_DATABASE_MESSAGE message);

	/**
	 * returns a list of active database messages
	 * 
	 * @return a list of active database messages
	 */
	IDM_DatabaseMessage[] getMessages();

	/**
	 * returns the last message in the list
	 * @return the last message in the list
	 */
	IDM_DatabaseMessage getLastMessage();
	
	/**
	 * types of the database message
	 */
	public static enum DM_DATABASE_MESSAGE {
		/**
		 * These are the keys of the message list: add, remove and contains each take one of these
		 * values. A message exposes only its type through getType(), so it carries no text or
		 * further detail of its own.
		 */
		DATA_AREA_FULL, LOG_AREA_FULL
	}

}
