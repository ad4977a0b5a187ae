/*
 * Logs out the first selected resource after closing the editors that LogoutUtil reports as open
 * for it. If there are such editors, the user must confirm, unless the caller passes noQuestion as
 * true. The logout goes ahead only when no such editors exist or all of them closed.
 * Logout-manager listeners are notified before the resource's own logout call.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutUtil;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;

public abstract class LogoutResourceAction extends BaseResourceAction {
    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        run(false);
    }

    /**
     * Returns true once the logout step is reached. It returns false when nothing is selected, the
     * user declines the question, or an editor stays open.
     */
    public boolean run(boolean noQuestion) {
    	IResource resource = getFirstSelectedResource();
    	if ( resource != null ) {
    		Collection<IEditorReference> list = LogoutUtil.getOpenEditorReferences(getWorkbenchPart().getSite().getPage().getEditorReferences(), resource);
    	    boolean allClosed = true;
            
            boolean closeEditors = false;
            
            // With no matching editors, allClosed stays true and the logout runs without any
            // question.
            if (list.size() > 0) {
                allClosed = false;
               	if ( noQuestion == false ) {
                    StringBuffer s = new StringBuffer();
                    s.append("Are you sure you want to logout");
                    // A connection key is asked about as a single login; any other resource is
                    // worded as covering all of its logins.
                    if ( resource instanceof IConnectionKey ) {
                		s.append(" '");
                		s.append(resource.getLabel());
                		s.append("'");
                    	s.append(" and close open editors for this login?");
                    } else {
                    	s.append(" all open logins for");
                		s.append(" '");
                		s.append(resource.getLabel());
                		s.append("'");
                    	s.append(" and close open editors?");
                    }
                    closeEditors = MessageDialog.openQuestion(getShell(), "Confirm Logout", s.toString());
                } else {
                    closeEditors = true;
                }
               	if ( closeEditors ) {
                    IEditorReference[] toClose = list.toArray(new IEditorReference[list.size()]);
                    // The save flag lets the page prompt for unsaved editors, and a cancelled
                    // prompt makes the result false, which stops the logout.
                    allClosed = getWorkbenchPart().getSite().getPage().closeEditors(toClose, true);
               	}
            }
            
            if (allClosed) {
            	// Listeners hear of the logout before the resource is actually logged out.
            	UM_UIPlugin.getLogoutManager().notifyListeners(resource);
            	// A resource of neither type still triggers the notification and a true result,
            	// but gets no logout call.
            	if ( resource instanceof IConnectionKey ) {
            		((IConnectionKey)resource).logout();
            	} else if ( resource instanceof IDatabaseMaxDB ) {
            		((IDatabaseMaxDB)resource).logout();
            	}
            	return true;
            }
    	}
    	return false;
    }
}
