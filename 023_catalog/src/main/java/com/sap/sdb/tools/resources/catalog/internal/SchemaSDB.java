/*
 * Loads the children of a schema node in batches from one open cursor. populate runs the subclass
 * query and loads the first batch. When a batch fills, a Continue node is appended, and
 * continueItems later reads the next batch from the same cursor. The cursor, batch count and
 * Continue node are shared between these calls, and the cursor is closed once it is exhausted or a
 * load fails. Subclasses supply selectChildren and loadOneItem.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Base implementation of the schema nodes.
 * 
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogObject
 * @see com.sap.sdb.tools.resources.catalog.ISchemaSDB
 */
public abstract class SchemaSDB extends CatalogObject implements ISchemaSDB, IResourceActionFilter {

	/**
	 * Because the batch test is count > MAX_ITEMS, a full batch holds 101 rows.
	 */
	private static final int MAX_ITEMS = 100;

	/**
	 * @param schemaName
	 */
	public SchemaSDB(String schemaName, String filter) {
		super(schemaName);
        m_filter = filter;    
		setDeferredChildren(true);
	}

	/**
	 * The filter handed to selectChildren.
	 */
	protected String m_filter;

	/**
	 * The cursor kept open between batches; null when there is none.
	 */
	private ResultSet m_result;

	/**
	 * Rows loaded in the current batch; it is reset to zero after each batch.
	 */
	private int m_itemCount;

	/**
	 * The Continue node at the end of the children while more rows may remain.
	 */
	private Continue m_cont;

	protected void loadItems(ResultSet result, IProgressMonitor mon)
			throws SQLException {

		CatalogObject item = null;
		// The previous Continue node is deleted first, because this batch either replaces it or
		// ends the list.
		if (m_cont != null) {
			m_cont.delete();
			m_cont = null;
		}

		Vector<CatalogObject> childs = new Vector<CatalogObject>();

		// advance the cursor only when another item will be loaded, so no row is lost between batches
		boolean hasNextResult = true;
		// For example, with paging the loop loads rows while the count is 0 through 100, and stops
		// at 101. With load-complete set, it runs until the cursor ends or the monitor cancels.
		while (!maxItemsReached(m_itemCount) && !mon.isCanceled()
				&& (hasNextResult = result.next())) {
			if (CatalogLog.getLogger().isDebug()) {
				CatalogLog.getLogger().debug("load item (" + m_itemCount + ")");
			}

			item = loadOneItem(result);
			childs.add(item);

			if (CatalogLog.getLogger().isDebug()) {
				CatalogLog.getLogger().debug("add item " + item.toString());
			}

			++m_itemCount;
		}

		// The Vector is copied into an IResource array so that addChildren receives the whole
		// batch in one call.
		IResource[] resItem = new IResource[childs.size()];
		System.arraycopy(childs.toArray(), 0, resItem, 0, resItem.length);

		addChildren(resItem);
		// Runs only when this call loaded a row and the cursor is not exhausted, and must come
		// before the reset below, because it reads this batch's count.
		if (item != null && hasNextResult) {
			checkForContinue();
		}
		// The reset makes the next continueItems batch count from zero.
		m_itemCount = 0;

		// An exhausted cursor is closed here. A batch that stops exactly at the limit keeps the
		// cursor open, and the next call then finds no row and closes it.
		if (!hasNextResult) {
			closeResult();
		}
	}

	private boolean maxItemsReached(int count) {
		// The load-complete property of a CatalogFolder parent turns paging off; any other parent
		// always pages.
		if (getParent() instanceof CatalogFolder) {
			if (((CatalogFolder) getParent()).getProperties()
					.getLoadCompleteCatalogObjects()) {
				return false;
			}
			return count > MAX_ITEMS;
		}
		return count > MAX_ITEMS;
	}

	/**
	 * Does nothing once the cursor is closed. On failure the cursor is closed and the count reset.
	 */
	protected void continueItems(IProgressMonitor mon) {
		if (m_result == null) {
			return;
		}

		try {
			loadItems(m_result, mon);
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_11"));
			CatalogLog.getLogger().error(
					Resources.getString("ErrorText_11"), ex);
			closeResult();
			m_itemCount = 0;
		}
	}

	protected void closeResult() {
		try {
			if (m_result != null) {
				m_result.close();
				m_result = null;
			}
		} catch (SQLException ex) {
			CatalogLog.getLogger().error(Resources.getString("ErrorText_Close_Result"),ex);
		}
	}

	/**
	 * A schema listed directly under a schemas node loads no children.
	 */
	protected void populate(IProgressMonitor mon) {
		if (getParent() instanceof ISchemas) {
			return;
		}

		UM_SessionSQL umSession = null;
		try {
			m_itemCount = 0;
			umSession = getSQLSession("ON");
			// Any cursor left from an earlier load is closed before a new query replaces it.
			closeResult();
			if (CatalogLog.getLogger().isDebug()) {
				CatalogLog.getLogger().debug(
						"Close old result in populate schema");
			}
			if (!mon.isCanceled()) {
				m_result = selectChildren(umSession, m_filter);
				if (CatalogLog.getLogger().isDebug()) {
					CatalogLog.getLogger().debug(
							"Select children in populate schema");
				}
				if (m_result != null && !mon.isCanceled()) {
					loadItems(m_result,mon);
				}
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_12"));
			CatalogLog.getLogger().error(
					Resources.getString("ErrorText_12"), ex);
			closeResult();
		} finally {
			// The session is handed back while m_result stays open for later continueItems calls.
			if (umSession != null) {
				umSession.putConnection();
			}
		}
	}

	/**
	 * With load-complete set, no Continue node is added. A batch below 100 rows, as after a
	 * cancel, closes the cursor. A full batch gets a fresh Continue node.
	 */
	private void checkForContinue() {
		if (getParent() instanceof CatalogFolder
				&& ((CatalogFolder) getParent()).getProperties()
						.getLoadCompleteCatalogObjects()) {
			return;
		}
		if (m_itemCount < MAX_ITEMS) {
			closeResult();
			if (m_cont != null) {
				m_cont.delete();
			}
		} else {
			if (m_cont != null) {
				m_cont.delete();
			}
			m_cont = new Continue(Resources.getString("Schema_Continue"));
			addChild(m_cont);
		}
	}

	protected abstract CatalogObject loadOneItem(ResultSet result)
			throws SQLException;

	protected abstract ResultSet selectChildren(UM_SessionSQL session,
			String filter) throws SQLException;

	public String getIcon() {
		return "icons/full/obj16/schema.gif";
	}

	public void fetchDeferredChildren(IElementCollector collector,
			IProgressMonitor monitor) {

		// populate runs first so the inherited fetch sees the loaded children.
		populate(monitor);
		super.fetchDeferredChildren(collector, monitor);
	}

	/**
	 * Children are cleared only when this schema is not listed under a schemas node, which matches
	 * canRefresh.
	 */
	public void refresh() {
		if (!(getParent() instanceof ISchemas)) {
			removeAllChildren();
		}
		super.refresh();
	}

	public boolean canDelete() {
		return false;
	}

	public boolean canRefresh() {
		return !(getParent() instanceof ISchemas);
	}

	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value)) {
			return false;
		}

		// Export and import are refused for the DOMAIN and SYSINFO schemas, ignoring case.
		if (name.equalsIgnoreCase("exportimportschema")) {
			String _schemaName = this.getName();
			if (true == _schemaName.equalsIgnoreCase("DOMAIN")
					|| true == _schemaName.equalsIgnoreCase("SYSINFO"))
			{
				return false;
			}
		}
		
		// New catalog objects are offered only when the parent is a tables or schemas node.
		if (name.equals("newcatalogobject")) {
			return ((getParent() instanceof ITables) || (getParent() instanceof ISchemas));
		}

		return true;
	}

	public String getLabel() {
		String tmp = super.getLabel();
		// A null or empty label shows as PUBLIC.
		if (tmp == null || tmp.length() < 1) {
			tmp = "PUBLIC";
		}

		return tmp;
	}
	
	public ITableSDB createTable(String tableType) {
		String name = null;
		// tableType must be non-null. VIEW and SYNONYM, in any case, get their own default names,
		// and every other type gets the table name.
		if (tableType.equalsIgnoreCase("VIEW")) {
			name = Resources.getString("Tables.New_View");
		} else if (tableType.equalsIgnoreCase("SYNONYM")) {
			name = Resources.getString("Tables.New_Synonym");						
		} else {
			name = Resources.getString("Tables.New_Table");
		}
		// The new table has an empty schema name and shares this node's database session.
		TableSDB tmp = new TableSDB("",name, tableType);
		tmp.setDatabaseSession(getDatabaseSession());
		return tmp;
	}
}
