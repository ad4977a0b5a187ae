/*
 * Base class for the user-management multi-page form editors. init takes the resource from the
 * editor input and names the editor after it. createHeader builds a UMFormHeader whose refresh
 * button marks every page stale and then refreshes. Subclasses use the protected resource field
 * when building pages and saving, so those steps require init to have run first.
 */
package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormPage;
import com.sap.sdb.tools.ui.forms.editors.FormPageEditor;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Base class for editing user management objects.
 */
public abstract class UMPageEditor extends FormPageEditor {

	/**
	 * Assigned in init. It is null before init runs.
	 */
	protected IResource resource;

	/**
	 * Constructs a new editor.
	 */
	public UMPageEditor() {
		Log.getLogger().trace();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		Log.getLogger().trace();
		super.init(site, input);
		// The cast requires a ResourceEditorInput; any other input type throws ClassCastException
		// here.
		resource = ((ResourceEditorInput) input).getResource();
		setPartName(resource.getName());
	}

	@Override
	protected FormHeader createHeader(Composite parent) {
		Log.getLogger().trace();

		UMFormHeader header = new UMFormHeader(parent, toolkit);
		// Every page is marked stale before refresh, so each page reloads its data instead of
		// keeping what it last showed.
		header.addRefreshButtonMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				FormPage[] pages = getPages();
				for (int i = 0; i < pages.length; i++)
					pages[i].markStale();
				refresh();
			}
		});

		return header;
	}

	/**
	 * Signals to the Eclipse editor framework that the editor has changed.
	 */
	public void fireEditorDirty() {
		Log.getLogger().trace();
		// Pages call fireEditorDirty after an edit so the framework checks the dirty state again
		// and updates the save state.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Notifies the currently active form page about data changes.
	 */
	public abstract void notifyCurrentPageContentChanged();

}
