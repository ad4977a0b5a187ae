package com.sap.sdb.tools.analysis.trace.model.api;

/**
 * A named condition on one view field. Per the docs below, the single-value and range setters act
 * only on non-null arguments. Only the array form of setFilterValueEQ treats a null entry as a
 * value to match.
 */
public interface IStructuredViewFilter {

	/**
	 * @return String[] the filter values will be returned as an array of Strings
	 */
	String[] getFilterValues();

	/**
	 * @return the name which identifies the filter
	 */
	String getName();

	/**
	 * Set the filter to a default value.
	 */
	void setDefaultValue();

	/**
	 * Set the values which should be accepted. Array elements can also be null, which means that a field value of null is accepted too.
	 * @param values a String vector which contains the values which should be accepted 
	 */
	void setFilterValueEQ(String[] values);
	
	/**
	 * Set the value which should be accepted, if != null 
	 */
	void setFilterValueEQ(String value);

	/**
	 * Set the lower limit of accepted values, if != null
	 */
	void setFilterValueGT(String value);
	
	/**
	 * Set the upper limit of accepted values, if != null
	 */
	void setFilterValueLT(String value);

	/**
	 * Set the range of accepted values, if both are != null
	 */
	void setFilterValueBTW(String from, String to);

	/**
	 * @param trace the trace which is used for getting additional information e.g. list of possible filter options
	 * @return String[] with possible filter values
	 */
	String[] getPossibleFilterValues(IStructuredTrace trace);

	/**
	 * @return the filter values will be returned as a combined string
	 */
	String getFilterAsString();

	/**
	 * Returns the filter condition in WHERE-clause form; for BETWEEN the upper bound is also
	 * available through getFilterValueTo.
	 */
	String getWhereClause(); 
	
	/**
	 * @return the upper bound in case of BETWEEN
	 */
	String getFilterValueTo();
}
