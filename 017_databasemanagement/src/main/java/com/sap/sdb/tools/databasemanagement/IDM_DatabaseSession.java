package com.sap.sdb.tools.databasemanagement;

/**
 * a maxdb session without utility support
 * 
 */
public interface IDM_DatabaseSession extends IDM_DatabaseObject {

	/**
	 * connects the session to the database
	 * 
	 * @throws DM_Exception
	 */
	void connect() throws DM_Exception;

	/**
	 * executes the statement in the database
	 * 
	 * @param statement the statement to execute
	 * @return a result object
	 * @throws DM_Exception
	 */
	IDM_Result execute(String statement) throws DM_Exception;

	/**
	 * releases the session
	 * 
	 * @throws DM_Exception
	 */
	void release() throws DM_Exception;

}
