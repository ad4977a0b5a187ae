/*
 * A resource action that shows the label Rename, built on the shared base action.
 */
package com.sap.sdb.tools.ui.actions;

public class RenameResourceAction extends BaseResourceAction {

	public RenameResourceAction() {
		super("Rename");
	}

	@Override
	public void run() {
	}
}
