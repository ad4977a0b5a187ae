/*
 * Action group for the backup templates of one database. It creates new, edit, copy, delete,
 * backup and recovery actions, lays them out in the context menu, and exposes delete, edit and
 * copy as global handlers under the standard Delete, Properties and Copy ids. updateActionBars
 * gives each action a selection and falls back to the database itself when nothing is selected.
 * setBackupTypeMask forwards a new mask to the three template actions that took one at
 * construction. The run methods let the owning view trigger actions directly, with edit as the
 * default action.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateCopyAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateDeleteAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateEditAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateNewAction;
import com.sap.sdb.tools.ui.dbm.actions.RecoveryAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

public class BackupTemplatesActionGroup extends BaseActionGroup {

	/**
	 * Kept in addition to the shell provider because most actions are initialized with its
	 * workbench window.
	 */
	private IWorkbenchSite site;
	private IDM_Backup dmBackup;

	/**
	 * Passed to the new, edit and copy actions at construction, so setBackupTypeMask must forward
	 * any later change to them as well.
	 */
	private int backupTypeMask;
	private boolean hideBackupAction;
	private boolean hideRecoveryAction;

	private BackupTemplateNewAction newBackupTemplateAction;
	private BackupAction backupAction;
	private RecoveryAction recoveryAction;
	private BackupTemplateCopyAction copyBackupTemplateAction;
	private BackupTemplateDeleteAction deleteBackupTemplateAction;

	private BackupTemplateEditAction editBackupTemplateAction;
	
	public BackupTemplatesActionGroup(IWorkbenchSite site, ISelectionProvider selectionProvider, IDM_Backup dmBackup, int backupTypeMask, boolean hideBackupAction, boolean hideRecoveryAction) {
		super(site, selectionProvider);
		this.site = site;
		this.dmBackup = dmBackup;
		this.backupTypeMask = backupTypeMask;
		this.hideBackupAction = hideBackupAction;
		this.hideRecoveryAction = hideRecoveryAction;
		makeActions();
	}

	public void fillContextMenu(IMenuManager menu) {
		// Menu order: creating and editing templates first, then the optional backup and recovery
		// tasks, then delete, then an open additions group.
		menu.add(new Separator("new"));
		menu.add(newBackupTemplateAction);
		menu.add(editBackupTemplateAction);
		menu.add(copyBackupTemplateAction);
		menu.add(new Separator("new-end"));

		menu.add(new Separator("tasks"));
		if (!hideBackupAction) {
			menu.add(backupAction);
		}
		if (!hideRecoveryAction) {
			menu.add(recoveryAction);
		}
		menu.add(new Separator("tasks-end"));
		
		// Delete sits outside any named group, between the task and additions sections.
		menu.add(deleteBackupTemplateAction);

		// This unnamed separator only draws a divider; the named ones after it mark the
		// contribution slot.
		menu.add(new Separator());
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
	}

	public void updateActionBars() {
		IStructuredSelection selection = getStructuredSelection();
		// Example: with nothing selected, edit, copy, backup and recovery all receive a selection
		// holding only the database, so they act on the database rather than on a template.
		if (selection == null || selection.isEmpty()) {
			selection = new StructuredSelection(dmBackup.getDatabase());
		}
		// The new action is always given the database alone, whatever is currently selected.
		newBackupTemplateAction.selectionChanged(new StructuredSelection(dmBackup.getDatabase()));
		editBackupTemplateAction.selectionChanged(selection);
		copyBackupTemplateAction.selectionChanged(selection);
		backupAction.selectionChanged(selection);
		recoveryAction.selectionChanged(selection);
		// Delete alone receives the raw selection without the database fallback, so with nothing
		// selected it sees no template.
		deleteBackupTemplateAction.selectionChanged(getStructuredSelection());
		super.updateActionBars();
	}

	public void dispose() {
		if (backupAction != null) {
			backupAction.dispose();
		}
		if (recoveryAction != null) {
			recoveryAction.dispose();
		}
		deleteBackupTemplateAction.dispose();
		super.dispose();
	}

	public IAction[] getGlobalActions() {
		return new IAction[] {deleteBackupTemplateAction, editBackupTemplateAction, copyBackupTemplateAction};
	}

	public void setBackupTypeMask(int backupTypeMask) {
		this.backupTypeMask = backupTypeMask;
		newBackupTemplateAction.setBackupTypeMask(backupTypeMask);
		editBackupTemplateAction.setBackupTypeMask(backupTypeMask);
		copyBackupTemplateAction.setBackupTypeMask(backupTypeMask);
	}

	public void runDefaultAction() {
		// The default action opens the selected template for editing.
		editBackupTemplateAction.run();
	}

	public void runNewBackupTemplateAction() {
		newBackupTemplateAction.run();
	}

	public void runEditBackupTemplateAction() {
		editBackupTemplateAction.run();
	}

	public void runCopyBackupTemplateAction() {
		copyBackupTemplateAction.run();
	}

	public void runDeleteBackupTemplateAction() {
		deleteBackupTemplateAction.run();
	}

	private void makeActions() {
		newBackupTemplateAction = new BackupTemplateNewAction(backupTypeMask); 
		newBackupTemplateAction.init(site.getWorkbenchWindow());

		editBackupTemplateAction = new BackupTemplateEditAction(backupTypeMask);
		editBackupTemplateAction.init(site.getWorkbenchWindow());
		// Edit is registered under the Properties id, so the workbench Properties command opens
		// the template editor here.
		editBackupTemplateAction.setId(ActionFactory.PROPERTIES.getId());

		copyBackupTemplateAction = new BackupTemplateCopyAction(backupTypeMask);
		copyBackupTemplateAction.init(site.getWorkbenchWindow());
		copyBackupTemplateAction.setId(ActionFactory.COPY.getId());

		backupAction = new BackupAction(); 
		backupAction.init(site.getWorkbenchWindow());

		recoveryAction = new RecoveryAction();
		recoveryAction.init(site.getWorkbenchWindow());

		// Delete is built from the shell and selection providers instead of being initialized with
		// the workbench window.
		deleteBackupTemplateAction = new BackupTemplateDeleteAction(shellProvider, selectionProvider);
		deleteBackupTemplateAction.setId(ActionFactory.DELETE.getId());
	}
	
}
