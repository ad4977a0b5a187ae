/*
 * Fills a wizard summary tree for a drop-database action. setInput keeps the action as a
 * drop-database action, and addInfos then writes the server, database, installation paths and
 * deinstallation options as root items.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;

import org.eclipse.swt.widgets.Composite;

public class DropDatabaseStateGroup extends WizardStateGroup {

	private IDM_DropDatabaseAction dmAction;

	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 */
	public DropDatabaseStateGroup(Composite parent, int style) {
		super(parent, style);
		setSummaryNameWidth(34);
	}

	@Override
	public void setInput(IDM_Action dmAction) {
		// A different action type would throw ClassCastException here. The field is set before
		// delegating because addDatabaseInfos reads it.
		this.dmAction = (IDM_DropDatabaseAction) dmAction;
		super.setInput(dmAction);
	}

	@Override
	public void addInfos() {
		addDatabaseInfos();
	}

	private void addDatabaseInfos() {
		// Local
		if (CorePlugin.isLocalHost(dmAction.getServerName())) {
			treeSummary.addRootItem("Server:", "<Local>");
		}
		else {
			treeSummary.addRootItem("Server:", dmAction.getServerName());
		}
		treeSummary.addRootItem("Database:", dmAction.getDatabaseName());
		treeSummary.addRootItem("Version:", dmAction.getVersionString());
		treeSummary.addRootItem("Operating System:", dmAction.getOSName());

		// Database Installation
		treeSummary.addRootItem("Installation Path:", dmAction.getInstallationPath());
		treeSummary.addRootItem("Independent Program Path:", dmAction.getIndependetProgramPath());
		treeSummary.addRootItem("Independent Data Path:", dmAction.getIndependetDataPath());
		treeSummary.addRootItem("Run Directory Path:", dmAction.getRundirectory());
		
		// Deinstallation
		treeSummary.addRootItem("Force DBM Server to Stop:", dmAction.isForceDBMServerStop() ? "YES" : "NO");
		treeSummary.addRootItem("Delete Database Files:", dmAction.isWithFiles() ? "YES" : "NO");
	}
}
