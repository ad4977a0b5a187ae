/*
 * Declares a command contract whose execute, explain and help calls each return an IDM_Result or
 * throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database Basic Command Interface
 * 
 */
public interface IDM_BaseCommand extends IDM_Object {
	
	public IDM_Result execute() throws DM_Exception;
	
	/**
	 * Execute is overloaded to take no argument, one command string, or an array of command
	 * strings.
	 */
	public IDM_Result execute(String command) throws DM_Exception;
	
	public IDM_Result execute(String[] commands) throws DM_Exception;
	
	public IDM_Result explain() throws DM_Exception;
	
	public IDM_Result explain(String command) throws DM_Exception;
	
	public IDM_Result help() throws DM_Exception;
	
	public IDM_Session getSession();
	
	public String getCommand();
		
	public String[] getCommands();
		
	public IDM_Result getResult();

}
