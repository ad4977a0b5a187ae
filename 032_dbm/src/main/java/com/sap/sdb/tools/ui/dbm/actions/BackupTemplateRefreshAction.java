/*
 * Carries only the Refresh label and the enabled and disabled refresh icons; it overrides no run
 * method.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.action.Action;

public class BackupTemplateRefreshAction extends Action {

	public BackupTemplateRefreshAction() {
		super("Refresh", ResourceImages.getToolImageDescriptor("refresh", true));
		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("refresh", false));
	}
	
}
