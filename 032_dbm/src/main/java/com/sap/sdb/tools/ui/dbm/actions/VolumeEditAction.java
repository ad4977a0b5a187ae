/*
 * Action labelled Edit... that opens the volume wizard in EDIT mode for the volume type held in a
 * field and for the current selection. The constructor sets the type, and setDMVolumeType can
 * replace it later. run reads the field each time, so a new type applies to the next wizard that
 * is opened.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.widgets.VolumeProperties;
import com.sap.sdb.tools.ui.dbm.wizards.volume.VolumeWizard;
import com.sap.sdb.tools.ui.dbm.wizards.volume.VolumeWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class VolumeEditAction extends BaseResourceAction {

	private IDM_Volumes.DM_VOLUME_TYPE dmVolumeType;

	/**
	 * @param dmVolumeType The volume type passed to the wizard
	 */
	public VolumeEditAction(IDM_Volumes.DM_VOLUME_TYPE dmVolumeType) {

		super("Edit...");
		this.dmVolumeType = dmVolumeType;

	}

	@Override
	public void run() {

		VolumeWizard wizard = new VolumeWizard(VolumeProperties.MODE.EDIT, dmVolumeType);
		// The wizard gets the workbench and the current selection before the dialog is built
		// around it.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) getSelection());

		VolumeWizardDialog dialog = new VolumeWizardDialog(getShell(), wizard);
		dialog.create();

		dialog.open();

	}

	/**
	 * Sets the type of the volume wizard launched by this action.
	 * @param dmVolumeType
	 */
	public void setDMVolumeType(IDM_Volumes.DM_VOLUME_TYPE dmVolumeType) {
		this.dmVolumeType = dmVolumeType;
	}

}
