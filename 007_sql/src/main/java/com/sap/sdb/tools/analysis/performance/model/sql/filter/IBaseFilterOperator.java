/*
 * Integer codes for a base filter's comparison; BaseFilter maps 1, 2 and 3 to <=, >= and between,
 * and adds no comparison for 0.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter;

/**
 * Interface that identify the different filter operators.
 * */
public interface IBaseFilterOperator {
	public static final int FILTER_OPERATOR_UNKNOWN				= 0;
	public static final int FILTER_OPERATOR_LESS_EQUAL			= 1;
	public static final int FILTER_OPERATOR_GREATER_EQUAL		= 2;
	public static final int FILTER_OPERATOR_BETWEEN				= 3;
}
