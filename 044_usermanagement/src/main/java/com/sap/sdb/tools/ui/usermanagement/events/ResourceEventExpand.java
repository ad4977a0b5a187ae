/*
 * Watches workspace expand events and, when a database node opens with no connection key assigned,
 * prompts the user to assign one. The constructor registers the listener, so creating an instance
 * is enough to activate it.
 */
package com.sap.sdb.tools.ui.usermanagement.events;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.ui.usermanagement.actions.AssignConnectionKeyAction;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.ui.PlatformUI;

public class ResourceEventExpand implements IResourceEventListener {

	public ResourceEventExpand() {
		int eventMask = IResourceEvent.RESOURCE_EVENT_EXPANDED;
		BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, eventMask);
	}

	public void resourceEvent(final IResourceEvent event) {
		final IResource resource = event.getResource();

		// Events that arrive before the view state is restored are ignored, so nodes expanded
		// during the restore open no dialog.
		if (CorePlugin.getCoreUser().isViewStateRestored()) {
			if (resource instanceof IDatabaseCommon) {			
				// The check and the dialog run later on the UI thread through asyncExec, after
				// this callback returns.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
		 		    public void run() {
		 		    	try {
		 		    		UM_DatabaseCommon umDB = ((DatabaseCommon) resource).getDatabase();
		 		    		if (umDB != null) {
		 		    			// A size below 1 means no keys are assigned; any assigned key
		 		    			// skips the dialog.
		 		    			if (umDB.getConnectionKeysAssigned().getSize() < 1) {
		 	 	  					AssignConnectionKeyAction dialog = new AssignConnectionKeyAction();
		 	 	  					dialog.setResource(resource);
		 	 	  					dialog.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		 	 	  					dialog.run();
		 		    			}
		 		    		}
		 		    	}
		 		    	catch (UM_Exception e) {
		 		    		// A failure to read the keys is logged and also reported to the user.
		 		    		Log.getLogger().error("Check logins failed", e);
		 		    		UM_ResourcesPlugin.showException("Check logins failed");
		 		    	}
		 		    }});
			}
		}
	}
}
