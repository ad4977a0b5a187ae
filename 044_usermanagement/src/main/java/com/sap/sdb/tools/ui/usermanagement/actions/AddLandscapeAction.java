/*
 * Adds a landscape under a connected user in the tree. run finds the user from the selection, asks
 * for a name in a wizard and, if that name already exists, replaces the old landscape only after
 * two confirmations. run stores the user node in resUser before calling addLandscape. addLandscape
 * creates the landscape in user management and attaches its node under that stored node, so it
 * depends on run having set the field first.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddLandscapeWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AddLandscapeAction extends BaseResourceAction
{
	/**
	 * Tree node of the connected user found by the latest run; addLandscape adds the new landscape
	 * node beneath it.
	 */
	private ConnectedUser resUser = null;
	
	public void run()
	{
		Log.getLogger().trace("");
	
		try
		{
			IResource res = getFirstSelectedResource();

			UM_UserConnected umUser = null;
			// The selection may be the user node itself or a direct child of it, such as an
			// existing landscape; any other selection leaves umUser null and no wizard opens.
			if (res instanceof ConnectedUser)
			{
				umUser = ((ConnectedUser)res).getConnectedUser();
				resUser = (ConnectedUser)res;
			}
			else if (res != null && res.getParent() instanceof ConnectedUser)
			{
				umUser = ((ConnectedUser)res.getParent()).getConnectedUser();
				resUser = (ConnectedUser)res.getParent();
			}
			if (umUser != null)
			{
				AddLandscapeWizard wizard = new AddLandscapeWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				
				// instantiates the wizard container with the wizard and opens it
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					// write landscapeName and structure into a new landscape into landscapes folder
					String landscapeName = wizard.getLandscapeName();
					boolean add = true;

					// A non-null first landscape means the name is taken; add then becomes false
					// if either question is answered no, and run ends without changes.
					UM_Landscape umLandscape = umUser.getLandscapes(landscapeName).getFirstLandscape();
					if (umLandscape != null)
					{
						add = MessageDialog.openQuestion(null, "New landscape...", "Replace existing one?");
						if (add)
						{
							add = MessageDialog.openQuestion(null, "New landscape...",
								"Do you really want to delete landscape " +
								landscapeName + " and create a new one?");
							if (add)
							{
								// The old landscape is removed from user management and its node
								// from the tree before addLandscape runs, so the name is free when
								// the new one is created.
								umUser.deleteLandscapes(landscapeName);
								IResource resLandscape = resUser.getChild(landscapeName);
								if (resLandscape != null) {
									resLandscape.delete();
								}
							}
						}
					}
					if (add) {
						addLandscape(umUser, landscapeName);
						// The refresh runs even when addLandscape failed, because that method
						// catches and reports its own UM_Exception.
						umUser.refresh();
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.getLogger().error("Add landscape failed", e);
			UM_UIPlugin.showException("Add landscape failed");
		}		
	}

	private void addLandscape(UM_UserConnected umUser, String landscapeName)
	{
		Log.getLogger().trace("");
		
		try
		{	
			UM_Landscape umLandscape = umUser.addLandscape(new UM_Value(landscapeName));

			Landscape resLandscape = new Landscape(umLandscape);
			resUser.addChild(resLandscape);			
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Add landscape failed", e);
			UM_UIPlugin.showException("Add landscape failed");
		}
	}

}
