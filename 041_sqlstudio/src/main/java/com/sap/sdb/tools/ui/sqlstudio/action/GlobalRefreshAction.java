/*
 * Action whose run delegates entirely to SQLStudioUIPlugin.refreshEditor and keeps no state of its
 * own.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.eclipse.jface.action.Action;

public class GlobalRefreshAction extends Action {

	@Override
	public void run() {
		SQLStudioUIPlugin.refreshEditor();
	}

}
