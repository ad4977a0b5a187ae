/*
 * Static helpers that find an enclosing resource of a given kind and attach a connection key to a
 * database node. The three find methods test the resource itself first, then climb getParent()
 * until a match or a null parent. addConnectionKey loads the database's children, reuses a child
 * with the key's name or assigns the key and adds it as a new child, then loads that key's own
 * children.
 */
package com.sap.sdb.tools.ui.dbm.util;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class ResourceUtil {
	/**
	 * A null resource gives null: instanceof fails and the loop is never entered.
	 */
	static public Landscape findLandscape(IResource resource) {
    	if (resource instanceof Landscape)
    		return (Landscape)resource;
        
        IResource parent = resource;
    	while (parent != null) {
    		// The walk stops when getParent yields null, so a chain with no Landscape returns
    		// null.
    		parent = parent.getParent();
    		if (parent instanceof Landscape)
    			return (Landscape)parent;
    	}

    	return null;
	}

	static public IDatabaseCommon findDatabase(IResource resource) {
    	if (resource instanceof IDatabaseCommon)
    		return (IDatabaseCommon)resource;
        
        IResource parent = resource;
    	while (parent != null) {
    		parent = parent.getParent();
    		if (parent instanceof IDatabaseCommon)
    			return (IDatabaseCommon)parent;
    	}
    	return null;
	}

	static public IConnectionKey findConnectionKey(IResource resource) {
    	if (resource instanceof IConnectionKey)
    		return (IConnectionKey)resource;
        
        IResource parent = resource;
    	while (parent != null) {
    		parent = parent.getParent();
    		if (parent instanceof IConnectionKey)
    			return (IConnectionKey)parent;
    	}
    	return null;
	}

    static public IConnectionKey addConnectionKey(IDatabaseCommon database, UM_ConnectionKey umConnectionKey) {
		// Children are loaded before the lookup so an existing key is found and not added twice.
		// The else belongs to the isDeferredChildren check: refresh loads the keys of a database
		// whose children are not deferred (the databases view's entries).
		if (database != null && !database.hasChildren())
			if (database.isDeferredChildren())
				database.fetchDeferredChildren(null, null);
			else
				database.refresh();
    	
		// A child whose name equals the key's name counts as the existing key; the cast assumes
		// such a child is an IConnectionKey.
		IConnectionKey connectionKey = (IConnectionKey) database.getChild(umConnectionKey.getName());
    	if (connectionKey == null) {
    		try {
				// After assigning, the key is read back by name and the first result is wrapped,
				// so the new node holds the key object the database returns rather than the
				// argument.
				database.getDatabase().assignConnectionKey(umConnectionKey);
				UM_ConnectionKey newUMConnectionKey = database.getDatabase().getConnectionKeys(umConnectionKey.getName()).getFirstConnectionKey();
				connectionKey = new ConnectionKey(newUMConnectionKey);
				database.addChild(connectionKey);
			} catch (UM_Exception e) {
				// On failure the error is only logged; connectionKey stays null, the child loading
				// below is skipped and null is returned.
				Logger.log(e);
			}
    	}
		// This mirrors the database step: deferred children are fetched, otherwise extensions are
		// loaded, and only when the key has no children yet.
		if (connectionKey != null && !connectionKey.hasChildren())
			if  (connectionKey.isDeferredChildren())
				connectionKey.fetchDeferredChildren(null, null);
			else
				connectionKey.loadExtensions(null, null);
    	return connectionKey;
    }
}
