package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Caches;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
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
public class CachesSizesSection extends CachesSection {

	private FormTable table;

	/**
	 * Creates a new CachesSizesSection instance.
	 */
	public CachesSizesSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Cache Sizes");
	}

	/*
	 * @see BaseSection#createContent(Composite)
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		FormToolkit toolkit = editor.getToolkit();
		// A single value column; each row label comes from setRow.
		table = new FormTable(parent, toolkit, new String[] { ">" }, false);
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
		// Initialize for indent
		String indent = "";
		// Build the table
		table.reset();
		// Show caches only if the database is online
		if (getDMDatabase().getState().isOnline()) {
			// Add the I/O buffer cache for database version number >= 117703424
			if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_7403) {
				// Reached only for an online database; otherwise the table stays empty after the
				// reset. Only when the I/O buffer size is known are the data cache, AWE, converter
				// and misc rows indented three spaces beneath it.
				if (!dmCaches.getIOBufferSize().isUnknown()) {
					table.setRow("I/O Buffer Cache", dmCaches.getIOBufferSize()
							.getText(DBMUIConfiguration.getPreferredUnit()));
					// Indent the following data cache entries
					indent = "   ";
				}
			}
			// Insert the data cache
			if (!dmCaches.getDataSize().isUnknown()) {
				// A size that is unknown leaves out its row entirely rather than showing it blank.
				table.setRow(indent + "Data Cache", dmCaches.getDataSize().getText(
						DBMUIConfiguration.getPreferredUnit()));
			}
			// Add the AWE cache for database version number >= 117703424 if
			// memory enhancement is in use
			if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_7403) {
				// The unknown check comes first, so an unknown flag counts as false and hides both
				// AWE rows.
				if (!dmCaches.getUseMemEnhance().isUnknown() && dmCaches.getUseMemEnhance().getValue()) {
					if (!dmCaches.getAweMappedSize().isUnknown()) {
						table.setRow(indent + "AWE mapped", dmCaches.getAweMappedSize().getText(
								DBMUIConfiguration.getPreferredUnit()));
					}
					if (!dmCaches.getAweUnmappedSize().isUnknown()) {
						table.setRow(indent + "AWE unmapped", dmCaches.getAweUnmappedSize().getText(
								DBMUIConfiguration.getPreferredUnit()));
					}
				}
			}
			// Insert the converter cache
			if (!dmCaches.getConverterSize().isUnknown()) {
				table.setRow(indent + "Converter",
						dmCaches.getConverterSize().getText(DBMUIConfiguration.getPreferredUnit()));
			}
			// Insert the misc cache
			if (!dmCaches.getMiscSize().isUnknown()) {
				table.setRow(indent + "Misc.", dmCaches.getMiscSize().getText(DBMUIConfiguration.getPreferredUnit()));
			}
			// Insert the catalog cache
			if (!dmCaches.getCatalogSize().isUnknown()) {
				// The catalog, rollback and sequence rows are never indented.
				table.setRow("Catalog Cache",
						dmCaches.getCatalogSize().getText(DBMUIConfiguration.getPreferredUnit()));
			}
			// Insert the rollback cache
			if (!dmCaches.getRollbackSize().isUnknown()) {
				table.setRow("Rollback Cache",
						dmCaches.getRollbackSize().getText(DBMUIConfiguration.getPreferredUnit()));
			}
			// Insert the sequence cache
			if (!dmCaches.getSequenceSize().isUnknown()) {
				table.setRow("Sequence Cache",
						dmCaches.getSequenceSize().getText(DBMUIConfiguration.getPreferredUnit()));
			}
		}
		// Reflow
		reflow();
		// Let super refresh
		super.doRefresh();
	}
}
