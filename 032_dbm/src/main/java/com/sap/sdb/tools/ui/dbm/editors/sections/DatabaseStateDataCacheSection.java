/*
 * Shows the data cache's size and hit rate as a two-row table among the database-state sections.
 * createContent sets up the rows with a label width tied to the font, doRefresh refills them from
 * the database's caches, and write and dispose handle the table.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_CacheData;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DatabaseStateDataCacheSection extends DatabaseStateSection {
	
	private FormTable table;
	
	public DatabaseStateDataCacheSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Data Cache");
	}
	
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		parent.setLayout(layout);
		table = new FormTable(parent, toolkit, new String[]{null}, false);
		// A temporary GC measures the font so the label column is 30 average characters wide, e.g.
		// 7 pixels times 30 gives 210; the GC is disposed at once because it holds a system
		// resource.
		GC gc = new GC(parent);
		table.setLabelWidthHint(gc.getFontMetrics().getAverageCharWidth()*30);
		gc.dispose();
		table.addRow("Data Cache Size");
		table.addRow("Data Cache Hit Rate");
		table.getBody().setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}
	
	public void dispose() {
		if (table != null) {
			table.dispose();
			table = null;
		}
		super.dispose();
	}
	
	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeFormTable(table);
		writer.decreaseIndent();
	}

	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		IDM_Database dmDatabase = getDMDatabase();
		// The database and its cache data must be available; values follow row order, size first
		// and hit rate second.
		IDM_CacheData dmDataCache = dmDatabase.getCaches().getDataCache();
		table.reset();
		table.setRow(dmDataCache.getSize());
		table.setRow(dmDataCache.getHitRate());
		// Lays out the section and all descendants so the new texts get their size.
		getSection().layout(true, true);
		super.doRefresh();
	}
	
}
