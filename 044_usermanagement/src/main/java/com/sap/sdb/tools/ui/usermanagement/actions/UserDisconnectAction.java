package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class UserDisconnectAction extends Action {
	private IWorkbenchPart part;
	
	/**
	 * Creates an instance of this action.
	 * @param part the workbench part whose shell and page are used
	 */
	public UserDisconnectAction(IWorkbenchPart part) {
		super();
		this.part = part;
	}
	
	@Override
    public void run() {
		// No disconnect needed if user is not connected.
		if (!CorePlugin.getCoreUser().isOpen()) {
			return;
		}
		
        Collection<IEditorReference> list = getOpenEditorReferences();
        // Stays false when the user declines, which leaves the connection untouched.
        boolean allClosed = false;  
        if (list.size() > 0) {
            StringBuffer s = new StringBuffer();
            s.append("Are you sure you want to disconnect ");
            s.append("and close all open editors?");
            boolean confirm = MessageDialog.openQuestion(part.getSite().getShell(), "Confirm User Disconnect", s.toString());
            if (confirm){
                IEditorReference[] toClose = list.toArray(new IEditorReference[list.size()]);
                // Returns false if the user cancels a save prompt; the disconnect is then
                // abandoned.
                allClosed = part.getSite().getPage().closeEditors(toClose, true);
            }                                                                   
        }
        else {
            allClosed = true;
        }
        if (allClosed) {
            // Reached only once every resource editor is closed, so no editor still shows a
            // resource about to be dropped.
            ITree tree = BaseResourcesPlugin.getWorkspace().getDefaultTree();
	      
			/*
			 * Listeners are notified for every "IDatabaseCommon" in the tree,
			 * and "logout()" is invoked on every MaxDB database.
			 */
            IResource[] resources = tree.getResources(IDatabaseCommon.class);
            for (int i = 0; i < resources.length; i++) {
                UM_UIPlugin.getLogoutManager().notifyListeners(resources[i]);
                if (resources[i] instanceof IDatabaseMaxDB) {
                	IDatabaseMaxDB database = (IDatabaseMaxDB) resources[i];
                	database.logout();	
                }
            }
            // The tree is emptied after the notifications so that listeners still see the
            // databases in place.
            tree.getRoot().removeAllChildren();
        }
        if (allClosed) {
		    CoreUIPlugin.disconnectUser();
        }
    }

    /**
     * Returns all the open editors whose input is a resource
     * @return a Collection containing these editors
     */
    protected Collection<IEditorReference> getOpenEditorReferences() {
        // Editors with other input types are neither counted nor closed by the disconnect.
        ArrayList<IEditorReference> list = new ArrayList<IEditorReference>();

        IEditorReference[] editorReferences = part.getSite().getPage().getEditorReferences();
        for (int i = 0; i < editorReferences.length; i++) {
            IEditorInput editorInput;
            try {
                // The reference gives the input without restoring an editor just to inspect it.
                editorInput = editorReferences[i].getEditorInput();
            } catch (PartInitException e) {
                continue;
            }
            if (editorInput instanceof ResourceEditorInput) {
                list.add(editorReferences[i]);
            }
        }
            
        return list;
    }
}
