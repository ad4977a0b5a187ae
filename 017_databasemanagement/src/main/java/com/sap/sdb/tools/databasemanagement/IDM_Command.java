/*
 * Declares a smaller command contract: execute, with or without a command string, returns an
 * IDM_Result or throws DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database Command Interface
 * 
 */
public interface IDM_Command extends IDM_Object {
	
	public IDM_Result execute() throws DM_Exception;
	
	public IDM_Result execute(String command) throws DM_Exception;
	
	public String getCommand();
		
	public IDM_Result getResult();

}
