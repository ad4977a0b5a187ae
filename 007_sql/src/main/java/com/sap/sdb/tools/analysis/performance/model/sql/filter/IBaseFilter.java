package com.sap.sdb.tools.analysis.performance.model.sql.filter;

/**
 * Interface for base filter (simple filter without any combinations).<br>
 * */
public interface IBaseFilter extends IFilter {
}
