/*
 * Single-page editor showing the general analysis trace page; it passes 2 as editor type to its
 * base class.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.ui.dbm.editors.pages.AnalysisTraceGeneralPage;

import org.eclipse.swt.widgets.Composite;

public class AnalysisTraceEditor extends RefreshablePageEditor {

	public AnalysisTraceEditor() {
		super(2);
	}

	@Override
	public void createPages(Composite parent) {
		addPage(new AnalysisTraceGeneralPage(this, parent));
	}

}
