/*
 * Lists the users of a MaxDB SQL session as child resources, in pages of at most MAX_ITEMS rows.
 * validate must succeed first, because it stores the database session that fetchDeferredChildren
 * uses to open a connection and run the users query. The open ResultSet and its metadata stay in
 * fields so that each loadChildren call reads on from where the previous one stopped. After each
 * page, checkForContinue appends a single Continue node when rows remain.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsers;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class SQLUsers extends SQLAuthorization implements ISQLUsers, IResourceDetailsHeaders, IContinue
{
	private UM_DatabaseSession m_DatabaseSession;	
	/**
	 * Running category number given to each SQLUser; it is reset only on a new fetch, so the
	 * second page of 20 starts at 21.
	 */
	private int m_CategoryCounter = 0;
	private String[] m_Columns;
	private ResultSet       m_Result;
	private ResultSetMetaData m_MetaData;
	
	private static final int MAX_ITEMS = 20;
	private Continue m_Cont;

	
	public SQLUsers() {
		Log.getLogger().trace();
		setDeferredChildren(true);
	}
	
	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		UM_SessionSQL sqlSession = null;
		try {
			removeAllChildren(SQLUsers.class);
			UM_DatabaseMaxDB db = m_DatabaseSession.getDatabaseMaxDB();
			sqlSession = db.getSessionSQL(m_DatabaseSession.getConnectionKey());
			// Both failure checks return early: the finally block still runs, but
			// super.fetchDeferredChildren at the end is skipped.
			if (sqlSession == null) {
				Log.getLogger().error("Login failed");
				UM_ResourcesPlugin.showException("Login failed");
				return;
			}
			Connection con = sqlSession.getConnection();
			if (con == null) {
				Log.getLogger().error("Login failed");
				UM_ResourcesPlugin.showException("Login failed");
				return;
			}
			m_CategoryCounter= 0;
			
			// Hands the previous fetch's ResultSet to closeResult before the new query replaces
			// it.
			closeResult(m_Result);
			m_Result = null;
			m_Result = JdbcExtended.getUsers(con);
			m_MetaData = m_Result.getMetaData();
			// the first column is the user name, the rest are detail headers
			m_Columns = new String[m_MetaData.getColumnCount() - 1];
			// With 4 result columns, m_Columns has length 3 and holds the names of columns 2 to 4
			// at indices 0 to 2.
			for(int i = 2; i <= m_MetaData.getColumnCount(); i++)
			{
				m_Columns[i - 2] = m_MetaData.getColumnName(i);
			}
			loadChildren(collector, monitor);
		}
		catch (UM_Exception e) {
			Log.getLogger().error("Can not get DB users", e);
			UM_ResourcesPlugin.showException("Can not get DB users");
		}		
		catch (Exception e) {
			// $JL-EXC$
			Log.getLogger().error("Can not get DB users", e);
			UM_ResourcesPlugin.showException("Can not get DB users");
		}
		finally {
			// Runs on every path once a session was obtained, including the early return after a
			// null connection.
			if (sqlSession != null) {
				sqlSession.putConnection();
			}
		}
		// Reached after normal completion and after caught exceptions, but not after the early
		// login-failure returns.
		super.fetchDeferredChildren( collector, monitor);
	}
	
	public String[] getDetailsHeaders()
	{
		Log.getLogger().trace();
		// Null until the first fetch that gets as far as reading the metadata.
		return m_Columns;
	}
	
	protected void checkForContinue()
	{
		Log.getLogger().trace();
		// The old Continue node is deleted first, so the current one always sits after the newest
		// rows.
		if(m_Cont != null)
			m_Cont.delete();
		try
		{
			// More rows remain only if the cursor is neither past the end nor on the last row. A
			// page that stops at exactly the final row adds no Continue.
			if(!m_Result.isAfterLast() && !m_Result.isLast())
			{
				if(m_Cont == null)
				{
					// One Continue object is created and reused for later pages.
					m_Cont = new Continue("Continue ...");
				}
				addChild(m_Cont);
				return;
			}
		}
		catch(SQLException e)
		{
			// $JL-EXC$
			Log.getLogger().error(e.getMessage(), e);
		}
		// Reached when no rows remain or the check threw; the deleted node is dropped and not
		// added again.
		m_Cont = null;
	}
	
	/**
	 * Loads the children of the folder
	 */
	public void loadChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		// Counts rows in this call only, so each call loads at most one page.
		int m_itemCount = 0;
		try {
			// next() is evaluated last, so once the page is full or the monitor is canceled, the
			// cursor is not moved past an unread row.
			while (m_itemCount < MAX_ITEMS && (monitor == null || !monitor.isCanceled()) && m_Result.next()) {
				// details holds every column, with the user name at index 0, while
				// getDetailsHeaders leaves that column out.
				String details[] = new String[m_MetaData.getColumnCount()];
				for (int i = 0; i < m_MetaData.getColumnCount(); i++) {
					details[i] = m_Result.getString(i + 1);
				}
				m_CategoryCounter++;
				SQLUser sqlUser = new SQLUser(m_Result.getString(1), details, m_CategoryCounter);
				// Rows go to the collector during a deferred fetch; without a collector they are
				// added directly as children.
				if (collector != null) {
					collector.add(sqlUser, monitor);
				} else {
					addChild(sqlUser);
				}
				m_itemCount++;
			}
		} catch(SQLException e) {
			// $JL-EXC$
			Log.getLogger().error("Can not get DB users", e);
			UM_ResourcesPlugin.showException("Can not get DB users");
		}
		// Runs even after an SQLException, so the Continue state is recomputed in every case.
		checkForContinue();
	}

	@Override
	public boolean validate(IResource parent) {
		Log.getLogger().trace();
		if(parent instanceof ConnectionKey ){
			// The session is stored even when validation then fails.
			m_DatabaseSession = ((ConnectionKey)parent).getDatabaseSession();
			if ((m_DatabaseSession != null) && (m_DatabaseSession.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB)) {
				UM_DatabaseMaxDB umDB = m_DatabaseSession.getDatabaseMaxDB();
				try {
					// Only MaxDB databases whose connection uses the SQL session type are
					// accepted; every other case returns false.
					if (umDB.isSessionTypeSQL(m_DatabaseSession.getConnectionKey())) {
						return true;
					}
				} catch (UM_Exception e) {
					Log.getLogger().error("Can not get database users", e);
					UM_ResourcesPlugin.showException("Can not get database users");
					return false;
				}
			}
		}
		return false;
	}

}
