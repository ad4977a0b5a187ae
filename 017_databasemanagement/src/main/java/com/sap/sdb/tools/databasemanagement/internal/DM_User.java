/*
 * Keeps a database user's name, numeric type and comment, all set in the constructor and exposed
 * only through getters. getKey overrides the base class key with the name.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_User;

public class DM_User
	extends DM_DatabaseObject
	implements IDM_User {
	// ============================================================================

	private String name;
	/**
	 * Passed through unchanged; its values are not interpreted here.
	 */
	private int type;
	private String comment;

	// ============================================================================

	public DM_User(IDM_Database database, 
		String name,
		int type,
		String comment) {
		super(database);
		this.name = name;
		this.type = type;
		this.comment = comment;
	}

	// ----------------------------------------------------------------------------

	@Override
	public String getKey() {
		// The key is the name alone, so two users with the same name have the same key.
		return name;
	}
	
	// ----------------------------------------------------------------------------

	public String getName() {
		return name;
	}

	// ----------------------------------------------------------------------------

	public int getType() {
		return type;
	}

	// ----------------------------------------------------------------------------

	public String getComment() {
		return comment;
	}

	// ----------------------------------------------------------------------------
}
