package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * interface of the database trace
 * 
 */
public interface IDM_DatabaseTrace extends IDM_DatabaseObject, IDM_MonitorObject {

	/**
	 * the session id for auditing all sessions
	 */
	public static final String DM_SESSION_ALL = "*";

	/**
	 * the session id for auditing the current session
	 */
	public static final String DM_SESSION_CURRENT = "=";

	/**
	 * the stop error of the trace, which indicates that the trace will not be
	 * stopped after a special error code
	 */
	public static final String DM_STOPERROR_NONE = "0";

	/**
	 * state of the database trace
	 * 
	 * @return state of the database trace
	 */
	IDM_BooleanValue getState();

	/**
	 * trace and check options of the database trace
	 * 
	 * @return trace and check options of the database trace
	 */
	IDM_DatabaseTraceItem[] getItems();

	/**
	 * information about the usage of the database trace
	 * 
	 * @return information about the usage of the database trace
	 */
	IDM_DatabaseTraceOption[] getOptions();

	/**
	 * the default item for filling a database trace with data
	 * 
	 * @return default item for filling a database trace with data
	 */
	IDM_DatabaseTraceItem getDefaultItem();

	/**
	 * selected trace and check items of the database trace
	 * 
	 * @return selected trace and check items of the database trace
	 */
	IDM_DatabaseTraceItem[] getSelectedItems();

	/**
	 * the session which is used to fill the database trace
	 * 
	 * @return the session which is used to fill the database trace
	 */
	String getTraceSession();

	/**
	 * controls the behavior after a special error
	 * 
	 * @return an error code, which stops the trace
	 */
	String getTraceStopError();

	/**
	 * sets the selected trace/check items of the database trace
	 * 
	 * @param items selected trace and check items
	 * @throws DM_Exception
	 */
	void set(IDM_DatabaseTraceItem[] items) throws DM_Exception;

	/**
	 * activates selected trace/check items of the database trace
	 * 
	 * @param items selected trace and check items
	 * @throws DM_Exception
	 */
	void setOn(IDM_DatabaseTraceItem[] items) throws DM_Exception;

	/**
	 * deactivates selected trace/check items of the database trace
	 * 
	 * @param items selected trace and check items
	 * @throws DM_Exception
	 */
	void setOff(IDM_DatabaseTraceItem[] items) throws DM_Exception;

	/**
	 * activates the default trace/check items of the database trace
	 * 
	 * @throws DM_Exception
	 */
	void setDefaultOn() throws DM_Exception;

	/**
	 * deactivates all trace/check items of the database trace
	 * 
	 * @throws DM_Exception
	 */
	void setAllOff() throws DM_Exception;

	/**
	 * sets the session, which is used to fill the database trace
	 * 
	 * @param session the session which is used to fill the database trace
	 * @throws DM_Exception
	 */
	void auditSession(String session) throws DM_Exception;

	/**
	 * controls the behavior after a special error
	 * 
	 * @param errorCode an error code, which stops the trace
	 * @throws DM_Exception
	 */
	void stopErrorCode(String errorCode) throws DM_Exception;

	/**
	 * saves the data of the database trace in a file
	 * 
	 * @throws DM_Exception
	 */
	void flush() throws DM_Exception;

	/**
	 * cleans all data of the database trace in memory
	 * 
	 * @throws DM_Exception
	 */
	void clear() throws DM_Exception;

	/**
	 * generates a diagnosisfile for the selected database trace type
	 * 
	 * @param databasetraceOptions the database trace options to generate
	 * @throws DM_Exception
	 */
	void generate(IDM_DatabaseTraceOption[] databasetraceOptions) throws DM_Exception;

}
