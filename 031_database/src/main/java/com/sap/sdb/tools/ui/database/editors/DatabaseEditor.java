package com.sap.sdb.tools.ui.database.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.widgets.DatabaseHeader;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * FormEditor class for the editor that should have a connection to a database
 *
 */
public abstract class DatabaseEditor extends FormEditor implements ICurrentWorkAdapter {
	/**
	 * Passed to DatabaseHeader when the header is built. It stays 0 unless the int constructor is
	 * used.
	 */
	private int style = 0;
	
	public DatabaseEditor() {
		super();
	}
	
	public DatabaseEditor(int style) {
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
		super.init(site, input);
		
		// super.init runs first so the editor input is set before the title is derived. The input
		// must be a DatabaseEditorInput; any other input type fails with ClassCastException here.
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
		// The style given to the constructor controls how the header is laid out.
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
		// Casts only to ResourceEditorInput, so this works for any resource input.
		// getDatabaseResource needs a DatabaseEditorInput.
		return ((ResourceEditorInput)getEditorInput()).getResource();
	}
}
