package com.sap.sdb.tools.analysis.performance.model.sql.filter;

/**
 * Filter used for Command Monitor entries.<br>
 * */
public interface ICommandMonitorFilter extends IBaseFilter {
	/**
	 * @return the date and time since which the current filter value is in effect, or an empty string
	 * */
	public String getEffectiveSince();
}
