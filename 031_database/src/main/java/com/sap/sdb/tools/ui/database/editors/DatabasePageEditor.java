package com.sap.sdb.tools.ui.database.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.widgets.DatabaseHeader;
import com.sap.sdb.tools.ui.forms.editors.FormPageEditor;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public abstract class DatabasePageEditor extends FormPageEditor implements ICurrentWorkAdapter {
	private int style = 0;
	
	public DatabasePageEditor() {
		super();
	}
	
	public DatabasePageEditor(int style) {
		super();
		this.style = style;
	}

	/**
	 * Initializes image and title of the editor according the resource
	 * 
	 * @param site - reference to the site in the Platform
	 * @param input - resource that provides information about the database connection
	 * @throws org.eclipse.ui.PartInitException
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {		
		// super.init runs first so the input is set. The input must be a DatabaseEditorInput;
		// other types fail with ClassCastException.
		super.init(site, input);
		
		setTitleImage(UIPlugin.getLabelProvider().getImage(((DatabaseEditorInput)input).getResource()));
		setPartName(((DatabaseEditorInput)input).getResource().getName());
		setTitleToolTip(((DatabaseEditorInput)input).getResource().getPath());
	}

	/**
	 * Creates the header for the editor
	 * 
	 * @param parent - parent Composite
	 * @return FormHeader 
	 */
	protected FormHeader createHeader(Composite parent) {
		DatabaseHeader header = new DatabaseHeader(parent, toolkit, style);
		return header;
	}

	/**
	 * Provides the resource currently worked on
	 *
	 * @return IResource - resource of the editor
	 */
	public IResource getCurrentWorkResource() {
		return getResource();
	}

	/**
	 * Returns UM resource of the database
	 * @return UM_DatabaseCommon
	 */
	public UM_DatabaseCommon getDatabase() {	 
		// Returns the user management object behind the database resource of the input.
		return ((DatabaseEditorInput)getEditorInput()).getDatabaseCommon().getDatabase();
	}
	
	/**
	 * Provide the resource for current connection to database
	 * 
	 * @return IDatabaseCommon - database resource
	 */
	public IDatabaseCommon getDatabaseResource() {
		return ((DatabaseEditorInput)getEditorInput()).getDatabaseCommon();
	}

	/**
	 * Provides the resource associated with the editor
	 * 
	 * @return IResource - resource of the editor input
	 */
	public IResource getResource() {
		// Unlike DatabaseEditor.getResource, this casts to DatabaseEditorInput, so any other input
		// type fails here.
		return ((DatabaseEditorInput)getEditorInput()).getResource();
	}
}
