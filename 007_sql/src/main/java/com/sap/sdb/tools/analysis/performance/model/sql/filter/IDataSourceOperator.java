package com.sap.sdb.tools.analysis.performance.model.sql.filter;

/**
 * Interface that identify the different data source operators.
 * */
public interface IDataSourceOperator {

	/**
	 * Integer codes for data source operators; zero marks an unknown operator.
	 */
	public static final int DATASOURCE_OPERATOR_UNKNOWN			= 0;
	public static final int DATASOURCE_OPERATOR_ADD				= 1;
	public static final int DATASOURCE_OPERATOR_PERCENT			= 2;
	public static final int DATASOURCE_OPERATOR_THOUSANDTHS		= 3;
}
