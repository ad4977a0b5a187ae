package com.sap.sdb.tools.databasemanagement;

/**
 * a database message
 * 
 */
public interface IDM_DatabaseMessage extends IDM_DatabaseObject {

	/**
	 * type of the database message
	 * 
	 * @return type of the message
	 */
	IDM_DatabaseMessages.DM_DATABASE_MESSAGE getType();

}
