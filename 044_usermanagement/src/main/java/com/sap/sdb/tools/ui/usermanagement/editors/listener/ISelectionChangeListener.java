package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;

/**
 * Interface describing the methods needed to add or remove an entry to a special resource via a {@link GrantBoxesSection}.
 * 
 */
public interface ISelectionChangeListener {

	/**
	 * Add entry to resource.
	 * 
	 * @param selection Entry to add.
	 * @param editor Editor where selection should be added.
	 * 
	 * @throws SelectionChangeException If the entry could not be added.
	 */
	void addSelection(String selection, FormEditor editor) throws SelectionChangeException;
	
	/**
	 * Remove entry from resource.
	 * 
	 * @param selection Entry to remove.
	 * @param editor Editor where selection should be removed.
	 * 
	 * @throws SelectionChangeException If the entry could not be removed.
	 */
	void removeSelection(String selection, FormEditor editor) throws SelectionChangeException;
}
