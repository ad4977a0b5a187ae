/*
 * Two-page editor for the analyzer resource, with an overview page and a details page. It appends
 * the database's analyzer to the refreshables inherited from its base class, so the analyzer is
 * refreshed with them.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.management.IAnalyzer;
import com.sap.sdb.tools.ui.dbm.editors.pages.AnalyzerDetailsPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.AnalyzerOverviewPage;

import org.eclipse.swt.widgets.Composite;

public class AnalyzerEditor extends RefreshablePageEditor {

	public AnalyzerEditor() {
		super(2);
	}

	@Override
	public void createPages(Composite parent) {
		addPage(new AnalyzerOverviewPage(this, parent));
		addPage(new AnalyzerDetailsPage(this, parent));
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		IDM_Refreshable[] dmRefreshablesSrc = super.getDMRefreshables();
		// The array is one longer than the inherited one; for example, two inherited refreshables
		// give three, with the analyzer at index 2.
		IDM_Refreshable[] dmRefreshablesDest = new IDM_Refreshable[dmRefreshablesSrc.length + 1];
		System.arraycopy(dmRefreshablesSrc, 0, dmRefreshablesDest, 0, dmRefreshablesSrc.length);
		dmRefreshablesDest[dmRefreshablesDest.length-1] = getDMDatabase().getAnalyzer();
		return dmRefreshablesDest;
	}

	public IAnalyzer getAnalyzer() {
		return (IAnalyzer)getResource();
	}

}
