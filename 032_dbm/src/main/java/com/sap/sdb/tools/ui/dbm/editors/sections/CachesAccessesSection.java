package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Cache;
import com.sap.sdb.tools.databasemanagement.IDM_Caches;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implementation of CachesSection.
 */
public class CachesAccessesSection extends CachesSection {

	private FormTable table;

	/**
	 * Creates a new CachesAccessesSection instance.
	 */
	public CachesAccessesSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Cache Accesses");
	}

	/*
	 * @see BaseSection#createContent(Composite)
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		FormToolkit toolkit = editor.getToolkit();
		// The four headers must stay in the same order as the four values built by getValues.
		table = new FormTable(parent, toolkit, new String[] { ">Acesses", ">Successful", ">Unsuccessful", ">Hit Rate" },
				true);
		table.getBody().setLayoutData(new GridData(SWT.FILL, 0, true, false));
	}

	/*
	 * @see BaseSection#dispose()
	 */
	public void dispose() {
		if (table != null) {
			table.dispose();
			table = null;
		}
		super.dispose();
	}

	/*
	 * @see BaseSection#write(PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		// Write the title
		super.write(writer);
		writer.increaseIndent();
		// Write the table
		writer.writeFormTable(table);
		writer.decreaseIndent();
	}

	/*
	 * @see BaseSection#doRefresh()
	 */
	protected void doRefresh() {
		// Return immediately if the section has already been disposed
		if (getSection().isDisposed()) {
			return;
		}
		// Get DM caches
		IDM_Caches dmCaches = getDMCaches();
		// Build the table
		table.reset();
		table.setRow("Data Cache", getValues(dmCaches.getDataCache()));
		table.setRow("SQL Data", getValues(dmCaches.getSQLDataCache()));
		// Show the OMS cache only for LVC instances
		if (getDMDatabase().isInstanceTypeLVC()) {
			table.setRow("OMS Data", getValues(dmCaches.getOMSDataCache()));
		}
		table.setRow("History/Undo", getValues(dmCaches.getHistoryUndoCache()));
		table.setRow("Catalog Cache", getValues(dmCaches.getCatalogCache()));
		table.setRow("Sequence Cache", getValues(dmCaches.getSequenceCache()));
		// The body is laid out again so the new rows are sized before the form reflows.
		table.getBody().layout();
		// Reflow
		reflow();
		// Let super refresh
		super.doRefresh();
	}

	/**
	 * Returns the values for the given DM cache.
	 */
	private String[] getValues(IDM_Cache cache) {
		// Length 4 and index order follow the table headers. Only the three counters use the
		// configured number format; the hit rate uses its own text.
		String[] result = new String[4];
		// Insert the accesses
		result[0] = cache.getAccesses().getText(DBMUIConfiguration.getNumberFormat());
		// Insert the successful
		result[1] = cache.getSuccessful().getText(DBMUIConfiguration.getNumberFormat());
		// Insert the unsuccessful
		result[2] = cache.getUnsuccessful().getText(DBMUIConfiguration.getNumberFormat());
		// Insert the hit rate
		result[3] = cache.getHitRate().getText();
		return result;
	}
}
