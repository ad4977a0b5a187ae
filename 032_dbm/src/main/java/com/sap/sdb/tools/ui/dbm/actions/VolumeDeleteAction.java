/*
 * Delete action for a volume selected in a viewer. After the user confirms, it schedules a
 * DeleteVolumeJob for the first selected volume. SelectionProviderAction calls selectionChanged
 * whenever the provider's selection changes, and getEnabled decides from that selection whether
 * the action is enabled.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.dbm.jobs.DeleteVolumeJob;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.SelectionProviderAction;

public class VolumeDeleteAction extends SelectionProviderAction {

	private IShellProvider shellProvider;

	public VolumeDeleteAction(IShellProvider shellProvider, ISelectionProvider selectionProvider) {

		super(selectionProvider, "Delete");

		this.setImageDescriptor(ResourceImages.getToolImageDescriptor("delete_edit", true));
		this.setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("delete_edit", false));

		this.shellProvider = shellProvider;

	}

	@Override
	public void run() {

		// The cast matches the instanceof check in getEnabled, which keeps the action disabled for
		// any other first element.
		final IDM_Volume dmVolume = (IDM_Volume) this.getStructuredSelection().getFirstElement();

		StringBuilder sb = new StringBuilder();

		sb.append("Are you sure you want to delete the volume '");
		sb.append(dmVolume.getName());
		sb.append("'?\n\n");
		sb.append("The data contained in this volume is distributed to the other volumes.");

		if (MessageDialog.openConfirm(shellProvider.getShell(), "Confirm Volume Delete", sb.toString())) {

			// The job is only created and scheduled after confirmation; cancelling the dialog
			// leaves the volume untouched.
			DeleteVolumeJob job = new DeleteVolumeJob(dmVolume);
			job.schedule();

		}

	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {

		this.setEnabled(getEnabled(selection));

	}

	/**
	 * Enables deletion only when the first element is a volume, the volume set of its type allows
	 * deletion and holds more than one volume, and the database is online. For example, two
	 * volumes of one type on an online database give true; a single volume gives false.
	 */
	public boolean getEnabled(IStructuredSelection selection) {

		boolean enabled = false;

		if (!selection.isEmpty() && selection.getFirstElement() instanceof IDM_Volume) {

			IDM_Volume dmVolume = (IDM_Volume) selection.getFirstElement();
			IDM_Database dmDatabase = dmVolume.getDatabase();

			if (dmDatabase.getVolumes(dmVolume.getType()).isDeletePossible()
					&& dmDatabase.getVolumes(dmVolume.getType()).size() > 1
					&& dmDatabase.getState().isOnline()) {
				enabled = true;
			}

		}

		return enabled;

	}

}
