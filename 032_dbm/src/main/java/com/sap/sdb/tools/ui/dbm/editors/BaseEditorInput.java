/*
 * Editor input that ties a database resource to its database management object, so two inputs are
 * equal only if both refer to the same management database.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;

public class BaseEditorInput extends DatabaseEditorInput {
	/**
	 * Can be null, and `dispose` sets it back to null.
	 */
	private IDM_Database	dmDatabase =	null;

	/***************************************************************************************
	 *	Construction
	 ***************************************************************************************/

	public BaseEditorInput(String editorID, IDatabaseCommon	databaseCommon, IDM_Database dmDatabase) {
		super(editorID, databaseCommon);
		this.dmDatabase =	dmDatabase; 
	}

	public BaseEditorInput(String editorID, IDatabaseCommon	databaseCommon, IResource	uiResource, IDM_Database dmDatabase) {
		super(editorID, databaseCommon, uiResource);
		this.dmDatabase =	dmDatabase; 
	}
	
	/***************************************************************************************
	 *	Management
	 ***************************************************************************************/
	
	public IDM_Database getDMDatabase() { return dmDatabase; }

	/***************************************************************************************
	 *	Overrides
	 ***************************************************************************************/

	public boolean equals(Object o) {
		// When the other object is a `BaseEditorInput` with a null or unequal management database,
		// the result is false even if the superclass would match. Otherwise the superclass
		// comparison decides, also for objects of other types.
		if (o instanceof BaseEditorInput) {
			BaseEditorInput i =	((BaseEditorInput)o);
			if (i.getDMDatabase() == null || !i.getDMDatabase().equals(dmDatabase)) return false;
			return super.equals(o); }
		return super.equals(o);
	}
	
	public void dispose() {
		// The reference is cleared before the superclass disposal.
		dmDatabase =	null;
		super.dispose();
	}
	
}
