/*
 * Decides whether entries in the performance context menu are shown or enabled for a connection
 * key. testAttribute strips a fixed prefix from the attribute name and dispatches on what remains.
 * Enablement depends on the monitoring controller being usable. Visibility needs an SQL session
 * type, the user's SQL Performance Analysis permission and a successful probe query on SYSMONITOR.
 * testAttribute returns false for targets that are not IConnectionKey and for unknown attribute
 * names.
 */
package com.sap.sdb.tools.ui.performance.actions;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.MonitoringFactory;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.performance.PaUiLog;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.ui.IActionFilter;

/**
 * Action filter for the performance context menu (IConnectionKey)
 */
public class ActionFilter implements IActionFilter {

	/**
	 * Attribute names are expected as this prefix followed by one of the two filter names below.
	 */
	private static final String PREFIX = "com.sap.sdb.tools.ui.performance.actionfilter."; //$NON-NLS-1$
	private static final String FILTER_PERMISSION_SQLPA_VISIBILITY = "permission.sqlpa.visibility"; //$NON-NLS-1$
	private static final String FILTER_PERMISSION_SQLPA_ENABLEMENT = "permission.sqlpa.enablement"; //$NON-NLS-1$
	private static final String VALUE_TRUE = "true"; //$NON-NLS-1$
	
	
	public ActionFilter() {
	}

	/*
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object target, String name, String value) {
		PaUiLog.getLogger().trace("Entering");
		if(name.startsWith(PREFIX)) {
			// The inner substring only measures the prefix, so filter is the text after PREFIX.
			// For example, PREFIX followed by permission.sqlpa.visibility yields
			// permission.sqlpa.visibility.
			String filter = name.substring(name.substring(0, PREFIX.length()).length());
			
			if(filter.equals(FILTER_PERMISSION_SQLPA_ENABLEMENT)) {
				if(exclusiveUse(target)) {
					return true;
				}
			} else if(filter.equals(FILTER_PERMISSION_SQLPA_VISIBILITY)) {
				// The checks short-circuit from left to right, so the database probe in
				// supportedJoinByCmdId runs only for SQL sessions whose user passed the permission
				// test. The value argument matters only for this filter.
				if(sqlUser(target) && filterPermissionSqlPa(target, value) && supportedJoinByCmdId(target)) {
					return true;
				}
			} 
		}
		return false;
	}
	
	private boolean filterPermissionSqlPa(Object target, String value) {
		PaUiLog.getLogger().trace("Entering");
		try {
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			UM_Permission umPermission = um.getPermissions("SQL Performance Analysis").getFirst(); //$NON-NLS-1$
			UM_User umUser = um.getConnectedUser();
			// The value from the filter declaration selects the sense: true requires the
			// permission, and any other value requires its absence.
			if(value.equals(VALUE_TRUE)) {
				return umUser.hasPermission(umPermission);
			} else {
				return !umUser.hasPermission(umPermission);
			}
		} catch (UM_Exception ex) {
			PaUiLog.getLogger().error("Could not retrieve permissions for SQL Performance Analysis.", ex);//$NON-NLS-1$
			// On a lookup failure the user is treated as lacking the permission, so the result
			// matches that of the non-true case.
			if(value.equals(VALUE_TRUE)) {
				return false;
			} else {
				return true;
			}
		}			
	}
	
	private boolean sqlUser(Object target) {
		PaUiLog.getLogger().trace("Entering");
		if(target instanceof IConnectionKey) {
			IConnectionKey conKey = (IConnectionKey)target;
			try {
				// Any exception from the database lookup, not only UM_Exception, is logged and
				// counted as not SQL.
				return conKey.getDatabase().getDatabase().isSessionTypeSQL(conKey.getConnectionKey());
			} catch (Exception e) {
				PaUiLog.getLogger().error("Could not retrieve permissions for SQL Performance Analysis.", e); //$NON-NLS-1$
			return false;
		}
		}
		return false;
	}
	
	// checks whether SYSMONITOR provides the column SYSCOMMAND_ANALYZE_CMDID
	private boolean supportedJoinByCmdId(Object target) {
		PaUiLog.getLogger().trace("Entering");
		boolean result = false;
		if(target instanceof IConnectionKey) {
			UM_SessionSQL session = null;
			try {
				ResultSet res = null;
				IConnectionKey conKey = (IConnectionKey)target;
				// The connection is borrowed from the session and handed back by putConnection in
				// the finally block, whether the probe succeeds or fails.
				session = conKey.getDatabaseSession().getSessionSQL(null);	
				Connection con = session.getConnection();
				if(con != null) {
					Statement stmt = con.createStatement();
					try {
						// The rows are never read. Reaching the next line without an exception
						// means the column exists.
						res = stmt.executeQuery("SELECT SYSCOMMAND_ANALYZE_CMDID FROM SYSMONITOR WHERE ROWNO <=1"); //$NON-NLS-1$
						result = true;
						res.close();
					} finally {
						stmt.close();
					}
				}
				else
					PaUiLog.getLogger().error("Could not check needed features for SQL Performance Analysis.");
			} catch (SQLException e) {
				// An SQLException with error code -4005 leaves the result false without logging.
				// Other SQL errors are logged and also give false.
				if(e.getErrorCode() == -4005) {
					result = false;
				}
				else	
					PaUiLog.getLogger().error("Could not check needed features for SQL Performance Analysis.", e); //$NON-NLS-1$
			} catch (Exception e) {
				PaUiLog.getLogger().error("Could not check needed features for SQL Performance Analysis.", e); //$NON-NLS-1$
			} finally {
				if(session != null) {
					session.putConnection();
				}
			}
		}
		return result;
	}
	
	private boolean exclusiveUse(Object target) {
		PaUiLog.getLogger().trace("Entering");
		if(target instanceof IConnectionKey) {
			IConnectionKey conKey = (IConnectionKey)target;
			// Only a UM_DatabaseMaxDB database can be checked; any other type gives false.
			if(conKey.getDatabase().getDatabase() instanceof UM_DatabaseMaxDB) {
				try {
					return MonitoringFactory.isMonitoringControllerUsable((UM_DatabaseMaxDB)conKey.getDatabase().getDatabase(), conKey.getConnectionKey());
				} catch (Exception e) {
					PaUiLog.getLogger().error("Could not retrieve permissions for SQL Performance Analysis.", e); //$NON-NLS-1$
					return false;
				}
				
			}
		}
		return false;
	}

}
