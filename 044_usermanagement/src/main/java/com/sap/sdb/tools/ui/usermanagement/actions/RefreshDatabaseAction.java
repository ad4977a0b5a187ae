/*
 * Refreshes a database resource and then each connection key it reports as updated. Between the
 * prepare and execute steps it handles the connection keys being removed. It collects the editors
 * still open on them and asks the user once whether to close them. Each removed key with no open
 * editor left is announced to the logout listeners and logged out. A UM_Exception is logged, and
 * run returns true.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate2;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshDatabaseAction implements IResourceActionDelegate2 {
	/**
	 * Set by setActivePart. run dereferences it whenever there are keys to remove, so
	 * setActivePart must be called before run.
	 */
	private IWorkbenchPart part;

	public RefreshDatabaseAction() {
		super();
	}

	/**
	 * Refreshes the selected Database and all ConnectionKeys belonging to it. Editors of removed
	 * logins may be closed after asking the user.
	 */
	public boolean run(IResource resource) {
		Log.getLogger().trace();

		try {
			if (resource instanceof IDatabaseCommon) {
				IDatabaseCommon databaseCommon = (IDatabaseCommon) resource;
				
				// getToRemove is read right after this call, and removed keys are dealt with
				// before executeRefresh applies the refresh.
				databaseCommon.prepareRefresh();
				
				if (databaseCommon.getToRemove().size() > 0) {
					Collection<IEditorReference> openEditors = new ArrayList<IEditorReference>();
					Iterator<IConnectionKey> removeIterator = databaseCommon.getToRemove().iterator();
					while (removeIterator.hasNext()) {
						IConnectionKey connectionKey = removeIterator.next();
						
						// Editor references for every removed key go into one list, so the user
						// gets a single question instead of one per key.
						openEditors.addAll(LogoutUtil.getOpenEditorReferences(part.getSite().getPage().getEditorReferences(), connectionKey));
					}
					if (openEditors.size() > 0) {
						StringBuffer s = new StringBuffer();
						s.append("Related logins to editors have been deleted or they are not accessible. " );
						s.append("Do you want to close these editors?");
						// If the user answers no, the editors stay open and the logout loop below
						// skips their keys.
						boolean confirm = MessageDialog.openQuestion(part.getSite().getShell(), "Login Not Accessible", s.toString());
						if (confirm){
							IEditorReference[] toClose = openEditors.toArray(new IEditorReference[openEditors.size()]);							
							part.getSite().getPage().closeEditors(toClose, true);	
						}																	
					}
					
					// Log out only the removed logins that have no open editors left
					Iterator<IConnectionKey> logoutIterator = databaseCommon.getToRemove().iterator();
					while (logoutIterator.hasNext()) {
						IConnectionKey connectionKey = logoutIterator.next();
						
						// The page is queried again after any closing. A key is logged out only
						// when none of its editors remain, and a declined question leaves the key
						// logged in.
						openEditors = LogoutUtil.getOpenEditorReferences(part.getSite().getPage().getEditorReferences(), connectionKey);
						if (openEditors.size() == 0) {
							UM_UIPlugin.getLogoutManager().notifyListeners(connectionKey);
							connectionKey.logout();	
						}
					}
				}
				databaseCommon.executeRefresh();
				// After executeRefresh, each key in getToUpdate gets its own prepare and execute
				// refresh, as in RefreshConnectionKeyAction.
				Iterator<Map.Entry<IConnectionKey, UM_ConnectionKey>> updateIterator = databaseCommon.getToUpdate().entrySet().iterator();
				while (updateIterator.hasNext()) {
					Map.Entry<IConnectionKey, UM_ConnectionKey> entry = updateIterator.next();
					IConnectionKey connectionKey = entry.getKey();
					connectionKey.prepareRefresh();
					if (connectionKey.getToRemove().size() > 0) {
					}				
					connectionKey.executeRefresh();
				}
			}
		}
		catch (UM_Exception e) {
			// An exception from any step stops all the steps after it.
			Log.getLogger().error("Can not get logins", e);
		}
		
		return true;
	}
	
	public void setActivePart(IWorkbenchPart targetPart) {
		part = targetPart;
	}
}
