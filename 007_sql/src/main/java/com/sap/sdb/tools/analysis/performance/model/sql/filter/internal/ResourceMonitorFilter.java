/*
 * Defines a filter over resource monitor data that passes every constructor argument unchanged to
 * BaseFilter and reports its filter type as the string "1". Both constructors and getFilterType
 * write a trace entry through the SQL model logger.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IResourceMonitorFilter;

import java.util.Hashtable;

/**
 * @see com.sap.sdb.tools.analysis.performance.model.sql.filter.IResourceMonitorFilter
 */
public class ResourceMonitorFilter extends BaseFilter implements IResourceMonitorFilter {

	/**
	 * Variant for a filter bound to a single monitor table column.
	 */
	public ResourceMonitorFilter(String filterID, String filterName,
			String filterDataType, String description, String suggestion,
			String defaultValue, String defaultValueTo, int operator,
			String label, String labelTo, String measurement,
			String monitorTableColumn) {
		
		super(filterID, filterName, filterDataType, description, suggestion,
				defaultValue, defaultValueTo, operator, label, labelTo,
				measurement, monitorTableColumn);
		
		PaMdlSqlLog.getLogger().trace();
	}	
	
	/**
	 * Variant taking a formula and a Hashtable of monitor table columns in place of one column;
	 * the Hashtable is raw, so its key and value types are not checked.
	 */
	public ResourceMonitorFilter(String filterID, String filterName,
			String filterDataType, String description, String suggestion,
			String defaultValue, String defaultValueTo, int operator,
			String label, String labelTo, String measurement,
			String formula, Hashtable monitorTableColumns) {
		
		super(filterID, filterName, filterDataType, description, suggestion,
				defaultValue, defaultValueTo, operator, label, labelTo,
				measurement, formula, monitorTableColumns);
	
		PaMdlSqlLog.getLogger().trace();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.filter.internal.BaseFilter#getFilterType()
	 */
	public String getFilterType() {
	
		PaMdlSqlLog.getLogger().trace();
		
		// Fixed type code returned for every instance, whatever its constructor arguments.
		return "1";
	}
}
