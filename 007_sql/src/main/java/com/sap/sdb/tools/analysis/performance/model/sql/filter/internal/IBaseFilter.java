/*
 * Declares read access to a filter's two labels, two defaults, operator, texts and identity;
 * unlike the filter-package IBaseFilter it extends nothing and returns the operator as an
 * IBaseFilterOperator object.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilterOperator;

public interface IBaseFilter {

	public String getLabel1();
	public String getLabel2();
	public String getDefaultValue1();
	public String getDefaultValue2();
	public IBaseFilterOperator getOperator();
	public String getSuggestion();
	public String getDescription();
	public String getMeasurement();
	public String getFiltername();
	public String getFilterID();
}
