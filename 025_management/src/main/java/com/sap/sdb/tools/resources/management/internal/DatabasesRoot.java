/*
 * Root of the databases tree that builds one child node per MaxDB database found on any server of
 * a user-management landscape. Children are collected when the tree asks for deferred children.
 * Replacing the landscape with an unequal one removes the existing database nodes and refreshes
 * the root.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.resources.base.internal.Root;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.management.IDatabasesRoot;
import com.sap.sdb.tools.resources.management.Logger;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DatabasesRoot extends Root implements IDatabasesRoot  {
	private UM_Landscape umLandscape;

	public DatabasesRoot(UM_Landscape umLandscape) {
		this.umLandscape = umLandscape;
	}

	public void refresh() {
		// Removes the existing database nodes first, then lets the base root refresh.
		removeMyChildren();
		super.refresh();
	}

	/**
	 * Walks each server and then that server's databases, skipping database objects that are not
	 * MaxDB; a UM_Exception is logged and ends the walk, and nodes already handed to the collector
	 * stay.
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		UM_Landscape umLandscape = getUMLandscape();
		try {
			UM_Servers umServers = umLandscape.getServers();
			UM_Iterator umServerIterator = umServers.iterator();
			while (umServerIterator.hasNext()) {
				UM_Server umServer = (UM_Server)umServerIterator.next();
				UM_Databases umDatabases = umServer.getDatabases();
				UM_Iterator umDatabasIterator = umDatabases.iterator();
				while (umDatabasIterator.hasNext()) {
					UM_Object umObject = umDatabasIterator.next();
					if (umObject instanceof UM_DatabaseMaxDB) {
						IDatabasesDatabase database = new DatabasesDatabase((UM_DatabaseMaxDB)umObject);
						collector.add(database, monitor);
					}
				}
			}
		} catch (UM_Exception e) {
			Logger.log(e);
		} finally {
			// done is called in every case, including after an exception, and only then does the
			// base class fetch run with the same collector.
			collector.done();
		}
		super.fetchDeferredChildren(collector, monitor);
	}

	public UM_Landscape getUMLandscape() {
		return umLandscape;
	}

	public void setUMLandscape(UM_Landscape umLandscape) {
		// Uses equals, so an equal landscape changes nothing; the current field must be non-null,
		// or this call throws NullPointerException.
		if (!this.umLandscape.equals(umLandscape)) {
			this.umLandscape = umLandscape;
			refresh();
		}
	}

	private void removeMyChildren() {
		// Passes DatabasesDatabase.class so removal is limited to database nodes of that class.
		removeAllChildren(DatabasesDatabase.class);
	}
}
