package com.sap.sdb.tools.ui.database.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

/**
 * EditorInput for resources that have connection to a database
 *
 */
public class DatabaseEditorInput extends ResourceEditorInput {
	private String editorID;
	/**
	 * Resource that encapsulates the connection to the database
	 */
	private IDatabaseCommon databaseCommon;

	/**
	 * Constructs an editor input for the specified editor with the information about the database
	 * 
	 * @param editorID - ID of the editor 
	 * @param databaseCommon - resource for the database 
	 */
	public DatabaseEditorInput(String editorID, IDatabaseCommon databaseCommon) {
		// The database resource is also the resource being edited.
		super(databaseCommon);
		this.editorID = editorID;
		this.databaseCommon = databaseCommon;
	}

	/**
	 * Constructs an editor input for the specified editor
	 * 
	 * @param editorID - ID of the editor 
	 * @param databaseCommon - resource to encapsulates the connection to the database
	 * @param resource - the resource to be edited in the current editor 
	 */
	public DatabaseEditorInput(String editorID, IDatabaseCommon databaseCommon, IResource resource) {
		// The edited resource may differ from the database. getEditorLinkResource and the tool tip
		// still refer to databaseCommon.
		super(resource);
		this.editorID = editorID;
		this.databaseCommon = databaseCommon;
	}

	/**
	 * Provides the resource associated with the current editor
	 * 
	 * @return IResource
	 */
	public IResource getEditorLinkResource() {
		return databaseCommon;
	}
	
	/**
	 * Provide tool tip for the current editor
	 * 
	 * @return String - tool tip
	 */
	public String getToolTipText() {
		// The tool tip comes from the database, not from the edited resource.
		return databaseCommon.getFullLabel();
	}
	
	/**
	 * Returns true if both editor IDs are equal and database full name
	 * 
	 * @param obj - input for the other database editor
	 */
	@Override
	public boolean equals(Object obj) {
		// With a non-null editorID, inputs are equal only if the editor IDs match, the database
		// full names match ignoring case, and super.equals also holds. With a null editorID, or a
		// non-DatabaseEditorInput argument, only super.equals decides.
		if(obj instanceof DatabaseEditorInput) {
			DatabaseEditorInput other = (DatabaseEditorInput)obj;
			if (editorID!=null)	{
				if (editorID.equals(other.getEditorID()) && 
						this.databaseCommon.getFullName().equalsIgnoreCase(other.getDatabaseCommon().getFullName())) {
					return super.equals(obj);
				}
				else {
					return false;
				}
			}
		}
		return  super.equals(obj);
	}
	/**
	 * Provide the editor ID
	 * 
	 * @return editor ID
	 */
	public String getEditorID() {
		return editorID;
	}

	/**
	 * Provide Resource for the database
	 * 
	 * @return IDatabaseCommon 
	 */
	public IDatabaseCommon getDatabaseCommon() {
		return databaseCommon;
	}
	/**
	 * Sets IDatabaseCommon for the input
	 * 
	 * @param databaseCommon - new database resource for the current editor 
	 */
	public void setDatabaseCommon(IDatabaseCommon databaseCommon) {
		this.databaseCommon = databaseCommon;
	}
	
	/**
	 * Dispose resources used for the current editor
	 * 
	 */
	@Override
	public void dispose() {
		// After dispose, getDatabaseCommon returns null. Calls that read the database, such as
		// getToolTipText, need a live input.
		databaseCommon = null;
		super.dispose();
	}
}
