package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;

/**
 * Action to edit the landscape; it only writes a trace entry.
 */
public class EditLandscapeAction extends BaseResourceAction {

	/**
	 * Only writes a trace entry. No landscape data is read or changed.
	 */
	@Override
	public void run() {
		
    	Log.getLogger().trace("");
        
}
}
