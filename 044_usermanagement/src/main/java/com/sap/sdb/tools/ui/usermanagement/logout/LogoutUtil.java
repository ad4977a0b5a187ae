/*
 * Static helpers for logging out of parts of the resource tree. getOpenEditorReferences walks
 * container nodes down to connection keys and picks the open editors bound to those keys. logout
 * closes database sessions, either for a single connection key or for every MaxDB database found
 * under the given node. Both walks descend through children recursively and act only on the types
 * they test for; other resources are ignored.
 */
package com.sap.sdb.tools.ui.usermanagement.logout;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.ILandscape;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class LogoutUtil {

	private LogoutUtil() {}
	
	/**
	 * Editors are returned in the order the tree is walked and, for each key, in the order of
	 * editorReferences.
	 */
	public static Collection<IEditorReference> getOpenEditorReferences(IEditorReference[] editorReferences, IResource resource) {
		ArrayList<IEditorReference> list = new ArrayList<IEditorReference>();
		getIt(editorReferences, resource, list);
		return list;
	}
	
	public static void logout(IResource resource) {
		if (resource instanceof IConnectionKey) {
			IConnectionKey connectionKey = (IConnectionKey)resource;
			logoutConnectionKey(connectionKey);
		}
		else {
			// Example: a landscape holding Servers with one server that has two MaxDB children
			// yields a list of two databases, and each is logged out in turn.
			ArrayList<IDatabaseMaxDB> list = new ArrayList<IDatabaseMaxDB>();
			getDatabaseMaxDB(resource, list);
			for (Iterator<IDatabaseMaxDB> i = list.iterator(); i.hasNext(); ) {
				IDatabaseMaxDB databaseMaxDB = i.next();
				logoutDatabaseMaxDB(databaseMaxDB);
			}
		}
	}
	
	private static void getIt(IEditorReference[] editorReferences, IResource resource, Collection<IEditorReference> list) {
		if (resource instanceof Landscape || resource instanceof Servers || resource instanceof IServer || resource instanceof IDatabaseCommon) {
			IResource[] children = resource.getChildren();
			for (int i = 0; i < children.length; i++) {
				getIt(editorReferences, children[i], list);
			}
		}
		else if (resource instanceof IConnectionKey) {
			IConnectionKey connectionKey = (IConnectionKey)resource;
			for (int i = 0; i < editorReferences.length; i++) {
				IEditorInput editorInput = null;
				try {
					editorInput = editorReferences[i].getEditorInput();
				} catch (PartInitException e) {
					// An editor whose input cannot be restored is logged and skipped, because a
					// null input fails the instanceof test below.
					Log.getLogger().error(e.getMessage(), e);
				}
				if (editorInput instanceof ResourceEditorInput) {
					IResource editorInputResource = ((ResourceEditorInput)editorInput).getResource();
					// Only editors whose input holds a connection key equal to this one are added.
					if (editorInputResource instanceof IConnectionKeyHolder && connectionKey.equals(((IConnectionKeyHolder)editorInputResource).getConnectionKey())) {
						list.add(editorReferences[i]);
					}
				}
			}
		}
	}
	
	private static void logoutConnectionKey(IConnectionKey connectionKey) {
		// The node is collapsed and its children removed before its sessions close, so the tree is
		// cleared even when closeSessions throws; that failure is only logged.
		connectionKey.collapse();
		connectionKey.removeAllChildren();
	    try {
	    	connectionKey.getDatabase().getDatabase().closeSessions(connectionKey.getConnectionKey());
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
	}
	
	private static void logoutDatabaseMaxDB(IDatabaseMaxDB databaseMaxDB) {
		databaseMaxDB.collapse();
		databaseMaxDB.removeAllChildren();
	    try {
	    	// Unlike the keyed call in logoutConnectionKey, no connection key is passed here.
	    	databaseMaxDB.getDatabase().closeSessions();
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
	}
	
	private static void getDatabaseMaxDB(IResource resource, Collection<IDatabaseMaxDB> list) {
		if (resource instanceof IDatabaseMaxDB) {
			list.add((IDatabaseMaxDB)resource);
		}
		else if (resource instanceof IServer) {
			// Below a server only direct MaxDB children are collected; the walk does not descend
			// further.
			IResource[] children = resource.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof IDatabaseMaxDB) {
					list.add((IDatabaseMaxDB)children[i]);
				}
			}
		}
		else if (resource instanceof Servers || resource instanceof ILandscape) {
			IResource[] children = resource.getChildren();
			for (int i = 0; i < children.length; i++) {
				getDatabaseMaxDB(children[i], list);
			}
		}
	}
}
