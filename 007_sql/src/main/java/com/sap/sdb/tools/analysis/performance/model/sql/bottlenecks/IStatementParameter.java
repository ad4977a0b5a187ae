package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks;

/**
 * Used instances contain the information of a statement parameter.
 */
public interface IStatementParameter
{	
	/**
	 * Gets the statement parameter number.
	 * @return The statement parameter number.
	 */
	public String getNumber();

	/**
	 * Gets the statement parameter data type.
	 * @return The statement parameter data type.
	 */
	public String getDataType();

	/**
	 * Gets the statement parameter value.
	 * @return The statement parameter value.
	 */
	public String getValue();
}
