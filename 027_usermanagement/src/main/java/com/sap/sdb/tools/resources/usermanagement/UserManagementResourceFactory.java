/*
 * Maps user management model objects to resource wrappers: isValidUMObject reports whether a type
 * is supported and createResourceFor builds the matching wrapper, both testing the same five types
 * in the same order.
 */
package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMinDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;

public class UserManagementResourceFactory {
	
	/**
	 * Dummy constructor.
	 */
	private UserManagementResourceFactory() {
	}
	
	
	/**
	 * Returns true exactly when createResourceFor would return a non-null wrapper; a null argument
	 * fails every instanceof test and gives false.
	 */
	public static boolean isValidUMObject(final UM_Object someObject) {
		if (someObject instanceof UM_Landscape) { return true; }
		if (someObject instanceof UM_Server) { return true; }
		if (someObject instanceof UM_DatabaseMaxDB) { return true; }
		if (someObject instanceof UM_DatabaseMinDB) { return true; }
		if (someObject instanceof UM_ConnectionKey) { return true; }
		return false;
	}
	
	
	/**
	 * Checks run in order and the first match wins, so an object that is an instance of several
	 * listed types gets the wrapper for the earliest one; unsupported or null input returns null.
	 */
	public static IResource createResourceFor(final UM_Object someObject) {
		if (someObject instanceof UM_Landscape) { return new Landscape((UM_Landscape)someObject); }
		if (someObject instanceof UM_Server) { return new Server((UM_Server)someObject); }
		if (someObject instanceof UM_DatabaseMaxDB) { return new DatabaseMaxDB((UM_DatabaseMaxDB)someObject); }
		if (someObject instanceof UM_DatabaseMinDB) { return new DatabaseMinDB((UM_DatabaseMinDB)someObject); }
		if (someObject instanceof UM_ConnectionKey) { return new ConnectionKey((UM_ConnectionKey)someObject); }
		return null;
	}
}
