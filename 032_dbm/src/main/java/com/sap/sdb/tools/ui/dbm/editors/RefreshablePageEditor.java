/*
 * Gives multi-page database editors a default set of refresh sources and a way to refresh
 * whichever page is showing. getDMRefreshables lists four objects from the database, and refreshDM
 * passes the refresh on to the active page. The headerRefreshed flag starts as false and is only
 * stored and read here.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;

public abstract class RefreshablePageEditor extends BasePageEditor {

	private boolean headerRefreshed = false;
	
	public RefreshablePageEditor() {
	}

	public RefreshablePageEditor(int style) {
		super(style);
	}

	public IDM_Refreshable[] getDMRefreshables(){
		IDM_Database DM_Database = getDMDatabase();
		return new IDM_Refreshable[]{
			DM_Database.getState(),
			DM_Database.getDataArea().getDataAreaUsage(),	
			DM_Database.getLogArea().getLogAreaUsage(),	
			DM_Database.getUserSessions().getUserSessionsUsage()	
		};
	}
	
	public void refreshDM(){
		// The active page must be a RefreshablePage, or this cast throws a ClassCastException.
		RefreshablePage refreshablePage = (RefreshablePage)getActivePage();
		refreshablePage.refreshDM();
	}

	public boolean isHeaderRefreshed() {
		return headerRefreshed;
	}

	public void setHeaderRefreshed(boolean headerRefreshed) {
		this.headerRefreshed = headerRefreshed;
	}
}
