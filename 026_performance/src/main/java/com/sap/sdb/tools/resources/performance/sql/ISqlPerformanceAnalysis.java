/*
 * Combines the analysis operations of IAnalysis with connection-key access, and adds getters for
 * the resource, filter registry, common database object and database-management handle that an
 * analysis is bound to.
 */
package com.sap.sdb.tools.resources.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.FilterRegistry;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;

public interface ISqlPerformanceAnalysis extends IAnalysis, IConnectionKeyHolder {

	public IResource getResource();
	
	public FilterRegistry getFilterRegistry();
	
	public IDatabaseCommon getDatabaseCommon();
	
	public IDM_Database getDmDatabase();
}
