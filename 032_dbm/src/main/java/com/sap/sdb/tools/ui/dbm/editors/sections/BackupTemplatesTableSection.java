package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplatesGroup;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Section showing the table of backup templates.
 */
public class BackupTemplatesTableSection extends BackupSection implements IBaseActionGroupContributor, IDM_EventListener {

	private BackupTemplatesGroup group;

	/**
	 * Creates a new BackupTemplatesTableSection instance.
	 */
	public BackupTemplatesTableSection(FormEditor editor, Composite parent) {
		// A style of 0 means the section is created with no extra style bits.
		this(editor, parent, 0);
	}

	/**
	 * Creates a new BackupTemplatesTableSection instance.
	 */
	public BackupTemplatesTableSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Templates", style);
	}

	/*
	 * @see BaseSection#createContent(Composite)
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		// The group must exist before the listener is added and before the action bars are filled,
		// because events and line 60 reach it through getViewer and getActionGroup.
		group = new BackupTemplatesGroup(editor.getEditorSite().getPart(), parent, SWT.NONE,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI, SWT.FLAT,
				getDMBackup(), IDM_Backup.DM_BACKUP_TYPE_MASK_ALL, false, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 100;
		gd.heightHint = 120;
		group.setLayoutData(gd);
		// Listen for template events (400 = template changed)
		getDMDatabase().getEventManager().addListener(this,
				new int[] { IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_DELETED });
		group.getActionGroup().fillActionBars(editor.getEditorSite().getActionBars());
	}

	/*
	 * @see BaseSection#dispose()
	 */
	public void dispose() {
		// Remove listeners
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null && !dmDatabase.isDisposed()) {
			// The listener is removed only while the database is still live; a disposed database
			// is left alone.
			dmDatabase.getEventManager().removeListener(this);
		}
		// Dispose group
		if (group != null) {
			group.dispose();
			// Clearing the field makes a second dispose a no-op, but setFocus, write and getViewer
			// then throw NullPointerException.
			group = null;
		}
		// Let super dispose
		super.dispose();
	}

	/**
	 * Sets the focus to the templates group.
	 */
	public void setFocus() {
		group.setFocus();
	}

	/*
	 * @see BaseSection#write(PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		// Write the title
		super.write(writer);
		if (getSection().isExpanded()) {
			writer.increaseIndent();
			// Only an expanded section writes its rows; a collapsed one contributes just the title
			// from super.write.
			writer.writeStructuredViewer(group.getViewer());
			writer.decreaseIndent();
		}
	}

	/*
	 * @see BaseSection#doRefresh()
	 */
	protected void doRefresh() {
		// The viewer is refreshed before the base refresh runs.
		getViewer().refresh();
		// Let super refresh
		super.doRefresh();
	}

	/*
	 * @see IDM_EventListener#handleDMEvent(IDM_Event)
	 */
	public void handleDMEvent(final IDM_Event event) {
		// Return immediately if the section has already been disposed
		if (getSection().isDisposed()) {
			return;
		}
		// Refresh on display thread
		getSection().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Type 400 updates just the affected row, and is dropped if its source is not a
				// backup medium; types 401 and 402 rebuild the whole viewer.
				if (event.getType() == IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED) {
					if (event.getSource() instanceof IDM_BackupMedium) {
						// update posts a second asyncExec, so the row changes one display-loop
						// turn later.
						update((IDM_BackupMedium) event.getSource());
					}
				} else {
					refresh();
				}
			}
		});
	}

	/*
	 * @see IBaseActionGroupContributor#getViewer()
	 */
	public StructuredViewer getViewer() {
		return group.getViewer();
	}

	/*
	 * @see IBaseActionGroupContributor#getActionGroup()
	 */
	public BaseActionGroup getActionGroup() {
		return group.getActionGroup();
	}

	/**
	 * Updates the given backup medium.
	 */
	private void update(final IDM_BackupMedium dmBackupMedium) {
		// Return immediately if the section has already been disposed
		if (group == null || getSection().isDisposed()) {
			return;
		}
		// Update on display thread
		getSection().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (group == null) {
					return;
				}
				getViewer().update(dmBackupMedium, null);
			}
		});
	}
}
