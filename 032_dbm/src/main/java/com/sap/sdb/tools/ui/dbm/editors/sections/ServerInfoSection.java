/*
 * Base for sections that show one server: getServerInfo casts the section's resource to
 * IServerInfo, and getDMServerInfo reads its database-management server info. The constructors
 * only pass their arguments to BaseSection.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.resources.management.IServerInfo;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class ServerInfoSection extends BaseSection {

	public ServerInfoSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public ServerInfoSection(FormEditor editor, Composite parent, String title, int style) {
		super(editor, parent, title, style);
	}

	// -----

	public IServerInfo getServerInfo() {
		return (IServerInfo) getResource();
	}

	public IDM_ServerInfo getDMServerInfo() {
		return getServerInfo().getDMServerInfo();
	}

}
