package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.database.editors.DatabasePart;
import com.sap.sdb.tools.ui.dbm.debug.Debug;
import com.sap.sdb.tools.ui.dbm.editors.BasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.IPlainTextProvider;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base implementation of all sections in the DBM UI.
 */
public abstract class BaseSection extends DatabasePart implements IPlainTextProvider {

	/**
	 * Kept so write can print the same title that was passed to the superclass.
	 */
	private String title;

	/**
	 * Creates a new BaseSection instance.
	 */
	public BaseSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
		this.title = title;
	}

	/**
	 * Creates a new BaseSection instance.
	 */
	public BaseSection(FormEditor editor, Composite parent, String title, int style) {
		super(editor, parent, title, style);
		this.title = title;
	}

	/*
	 * @see DatabasePart#refresh()
	 */
	public final void refresh() {
		// refresh is final; subclasses customise doRefresh instead.
		if (getSection().isDisposed()) {
			return;
		}
		// Debug if enabled
		if (Debug.DEBUG_EDITORS_SECTIONS) {
			Debug.debug("BaseSection.refresh() " + getSection().getText());
		}
		// Refresh
		Thread t = Thread.currentThread();
		Thread dt = getSection().getDisplay().getThread();
		// On the display thread the refresh runs at once; from any other thread it is queued, and
		// the caller returns before it runs.
		if (t.equals(dt)) {
			doRefresh();
		} else {
			getSection().getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The section can be disposed between queuing and running, so the check is
					// repeated here.
					if (!getSection().isDisposed()) {
						doRefresh();
					}
				}
			});
		}
	}

	/**
	 * Refreshes the contents of the section.
	 */
	protected void doRefresh() {
		// Debug if enabled
		if (Debug.DEBUG_EDITORS_SECTIONS) {
			Debug.debug("BaseSection.doRefresh() " + getSection().getText());
		}
		// Let super refresh all
		super.refresh();
	}

	/**
	 * Lays out the editor's form again after the section content changed size.
	 */
	protected void reflow() {
		editor.reflow(true);
	}

	/**
	 * Returns the DM database.
	 */
	public IDM_Database getDMDatabase() {
		// Assumes the editor is a BasePageEditor; any other editor gives ClassCastException.
		return ((BasePageEditor) editor).getDMDatabase();
	}

	/*
	 * @see IPlainTextProvider#write(PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		// Write the title only if the section style does not contain 0x1000
		if ((getSection().getExpansionStyle() & 0x1000) == 0) {
			writer.writeSectionTitle(title, getSection().isExpanded());
		}
	}
}
