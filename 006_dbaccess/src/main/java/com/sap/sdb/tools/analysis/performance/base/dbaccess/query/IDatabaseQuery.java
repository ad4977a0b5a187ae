/*
 * Empty marker interface declaring no methods for implementers to provide.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.query;

public interface IDatabaseQuery {

}
