/*
 * Holds one statement parameter's number, data type and value as strings; the constructor sets
 * them once and the getters return them unchanged, each call logging a trace entry first.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;

/**
 * Implementation of interface IStatementParameter.<br>
 * */
public class StatementParameter implements IStatementParameter {

	protected String mNumber;
	protected String mDataType;
	protected String mValue;

	/**
	 * No argument is checked, so null or empty strings are stored and returned as given.
	 */
	public StatementParameter(String number, String dataType, String value) {
		PaMdlSqlLog.getLogger().trace();
		this.mNumber = number;
		this.mDataType = dataType;
		this.mValue	= value;
	}
	
	public String getDataType() {
		PaMdlSqlLog.getLogger().trace();
		return mDataType;
	}

	public String getNumber() {
		PaMdlSqlLog.getLogger().trace();
		return mNumber;
	}

	public String getValue() {
		PaMdlSqlLog.getLogger().trace();
		return mValue;
	}
}
