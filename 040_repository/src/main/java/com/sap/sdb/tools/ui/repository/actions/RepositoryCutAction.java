/*
 * Puts the current selection on the repository extension's shared clipboard, marked as a move. The
 * paste action reads both and empties the clipboard after pasting a move. A null or empty
 * selection leaves the clipboard unchanged.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;

import java.util.List;

public class RepositoryCutAction extends BaseResourceAction {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		RepLog.getLogger().trace();
		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		List selected = this.getSelectedResources();
		
		if(selected!=null && selected.size()>0){
			// clipboard action 2: move
			landscapeExtension.addResourcesToClipboard(RepositoryMyRepositoryExtension.CLIPBOARD_ACTION_MOVE,selected);
		}		
	}
}
