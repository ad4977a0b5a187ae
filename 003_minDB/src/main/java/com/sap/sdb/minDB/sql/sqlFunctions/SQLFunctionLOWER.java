package com.sap.sdb.minDB.sql.sqlFunctions;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;

/**
 * This class is for SQl functions standard functionality of an openSQL db
 */
public class SQLFunctionLOWER extends SQLFunctionBasis {
	/** 
	 * @param param parameter with will calculated
	 * @return result of calculation
	 * @see com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis#excecute(java.lang.Object[])
	 */
	public Object excecute(Object[] param) throws SQLException {
		
		// Exactly one argument is required. A null element fails the instanceof test and is
		// reported as a wrong type instead of being passed through.
		if (param.length != 1) {
			throw ErrorMsg.newSQLException(
				"Too many or to few parameters for SQL function LOWER",
				ErrorMsg.RC_SYSTEM_ERROR);
		}
		if (! (param[0] instanceof String)) {
			throw ErrorMsg.newSQLException(
				"Wrong type of parameter 1 in SQL function LOWER",
				ErrorMsg.RC_SYSTEM_ERROR);
		}
		return ((String) param[0]).toLowerCase();
	}

	/**
	 * @see com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis#getSQL(Object)
	 * @param param 
	 * @return generated sqlstring
	 */
	public String getSQL(Object param) {
		// The argument is rendered with toString, and a null argument gives the literal text
		// LOWER(null).
		if(param != null) {
			return new StringBuffer().append("LOWER")
								.append("(")
								.append(param.toString()).append(")").toString();
		} else {
			return "LOWER(null)";
		}
	}
}
