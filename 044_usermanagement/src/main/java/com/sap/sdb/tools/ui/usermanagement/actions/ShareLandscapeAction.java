/*
 * Opens the share landscape wizard when the first selected resource is a connected user or a
 * direct child of one. The wizard is initialised with the workbench and no selection, and it is
 * shown in a dialog on the workbench window's shell. Any exception along the way is logged.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.ShareLandscapeWizard;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class ShareLandscapeAction extends BaseResourceAction {
	/**
	 * Set by run to the connected user resource that was found. It keeps its old value when no
	 * connected user is found.
	 */
	private ConnectedUser resUser = null;
	
	public void run() {
		Log.getLogger().trace("");
			
		try{
			IResource resource = getFirstSelectedResource();
            UM_UserConnected umUser = null;
            if (resource instanceof ConnectedUser) {
                umUser = ((ConnectedUser) resource).getConnectedUser();
                resUser = (ConnectedUser)resource;
            }
            else {
                // Only the direct parent is checked, so deeper descendants of a connected user
                // open no wizard.
                IResource parent = resource.getParent(); 
                if (parent instanceof ConnectedUser) {
                    // Selected object is a child of the connected user
                    umUser = ((ConnectedUser) resource.getParent()).getConnectedUser();
                    resUser = (ConnectedUser)resource.getParent();
                }
            }
            if (umUser != null) {
            	ShareLandscapeWizard wizard = new ShareLandscapeWizard();
            	wizard.init(PlatformUI.getWorkbench(), null);
            	WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int returnCode = wizardDialog.open();
				if (returnCode != WizardDialog.CANCEL){
				}
            }
		} 
		catch(Exception ex) {
			Log.getLogger().error("Adding landscape failed", ex);
		}						
	}
}
