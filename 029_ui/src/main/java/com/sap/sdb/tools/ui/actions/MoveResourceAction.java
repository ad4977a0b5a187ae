/*
 * Adds a "Move" action on the selection base; run looks only at the first selected item and checks
 * that it is an IResource.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;

import java.util.Iterator;

public class MoveResourceAction extends BaseResourceAction {

	public MoveResourceAction() {
		super("Move");
	}

	public void run() {

		Iterator i = getSelectedResources().iterator();
		if (i.hasNext()) {
			Object next = i.next();
			if (next instanceof IResource) {

			}
		}
	}

}
