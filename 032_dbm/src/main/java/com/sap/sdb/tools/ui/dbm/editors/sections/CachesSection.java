package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Caches;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base implementation of caches sections.
 */
public abstract class CachesSection extends BaseSection {

	/**
	 * Creates a new CachesSection instance.
	 */
	public CachesSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	/**
	 * Returns the DM caches.
	 */
	public IDM_Caches getDMCaches() {
		// Read from the database on every call, not stored, so each refresh sees the current
		// caches object.
		return getDMDatabase().getCaches();
	}
}
