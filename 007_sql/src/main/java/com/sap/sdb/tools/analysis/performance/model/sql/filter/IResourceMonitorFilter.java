package com.sap.sdb.tools.analysis.performance.model.sql.filter;

/**
 * Filter used for resource monitor entries.<br>
 * */
public interface IResourceMonitorFilter extends IBaseFilter {

}
