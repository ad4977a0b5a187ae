/*
 * Puts the current selection on the repository extension's shared clipboard, marked as a copy. The
 * paste action later reads both the list and the mark. A null or empty selection leaves the
 * clipboard as it was.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;

import java.util.List;

public class RepositoryCopyAction extends BaseResourceAction {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		RepLog.getLogger().trace();
		
		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		List selected = this.getSelectedResources();
		
		if(selected!=null && selected.size()>0){
			// clipboard action 1: copy
			landscapeExtension.addResourcesToClipboard(RepositoryMyRepositoryExtension.CLIPBOARD_ACTION_COPY,selected);
		}		
	}
}
