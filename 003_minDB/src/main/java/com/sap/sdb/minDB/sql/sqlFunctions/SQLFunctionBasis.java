package com.sap.sdb.minDB.sql.sqlFunctions;

import java.sql.SQLException;

/**
 * This is the fundament class for all SQL functions.
 */
public abstract class SQLFunctionBasis  {
	
	/**
	 *  
	 * @param param object for the parameter to calculate
	 * @return the result of the function
	 * @throws SQLException for not fitting parameters
	 */
	
	public abstract Object excecute(Object[] param) throws SQLException;
	
	/**
	 * The class method returns the fully qualified SQL string
	 * @param param object for the parameter to calculate
	 * @return The generated SQL string
	 */
	public abstract String getSQL(Object param);
}
