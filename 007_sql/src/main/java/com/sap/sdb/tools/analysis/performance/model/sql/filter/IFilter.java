package com.sap.sdb.tools.analysis.performance.model.sql.filter;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;

import java.util.Comparator;

/**
 * Interface for filter classes.<br>
 * */
public interface IFilter extends Comparator<IFilter> {
	
	/**
	 * Used for resource monitor filters.
	 */
	public static final String FILTER_TYPE_BASE_RESOURCE_MONITOR	= "1";

	/**
	 * Used for command monitor filters.
	 */
	public static final String FILTER_TYPE_BASE_COMMAND_MONITOR		= "2";

	/**
	 * Used for shared SQL filters.
	 */
	public static final String FILTER_TYPE_BASE_SHARED_SQL			= "3";
	
	/**
	 * Used for filter build by a combination of other filters.
	 */
	public static final String FILTER_TYPE_COMPOSITE				= "4";

	/**
	 * Filter type is an integer value.
	 */
	public static final String FILTER_DATATYPE_INT = "INT";
	/**
	 * Filter type is a double value.
	 */
	public static final String FILTER_DATATYPE_DOUBLE = "DOUBLE";

	public String getFilterID();
	
	public String getFilterName();
	
	public String getFilterDataType();
	
	/**
	 * Returns one of the FILTER_TYPE_ constants; CommandMonitorFilter returns
	 * FILTER_TYPE_BASE_COMMAND_MONITOR.
	 */
	public String getFilterType();

	public String getDescription();
	
	public String getSuggestion();
	
	/**
	 * @return the filter operator as defined in IBaseFilterOperator
	 */
	public int getOperator();

	public String getMeasurement();

	public String getLabel();

	public String getDefaultValue();

	public String getLabelTo();

	public String getDefaultValueTo();
	
	/**
	 * BaseFilter rejects null, blank or non-numeric values with PaMdlSqlInternalException and
	 * keeps the previous value.
	 */
	public void setFilterValue(String value) throws PaMdlSqlInternalException;

	public String getFilterValue();
	
	/**
	 * The upper bound is only required by getWhereClausePart() when the operator is BETWEEN.
	 */
	public void setFilterValueTo(String valueTo) throws PaMdlSqlInternalException;

	public String getFilterValueTo();
	
	/**
	 * Returns the where clause part for this filter.<br>
	 * @return the WHERE clause part for this filter
	 * @throws PaMdlSqlInternalException 
	 */
	public String getWhereClausePart() throws PaMdlSqlInternalException;
	
	/**
	 * Reset the filter value(s).
	 */
	public void clear();

}
