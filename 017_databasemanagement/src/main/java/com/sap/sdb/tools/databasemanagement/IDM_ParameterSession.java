/*
 * Session for changing parameters: connect, init for an instance type, put names with values,
 * check, commit and release. Each of these calls may throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_ParameterSession extends IDM_DatabaseObject {

	public void connect() throws DM_Exception;
	
	public void init(IDM_Database.DM_INSTANCE_TYPE instance) throws DM_Exception;

	public void put(String paramname, String paramvalue) throws DM_Exception;

	public void put(String name, String value, String comment, int changeType) throws DM_Exception;
	
	public void check() throws DM_Exception;
	
	public void check(String testName) throws DM_Exception;
	
	public void commit() throws DM_Exception;
	
	public void release() throws DM_Exception;

	/**
	 * This overload adds a destroy flag to the plain release.
	 */
	public void release(boolean destroy) throws DM_Exception;

}
