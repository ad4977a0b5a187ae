/*
 * Opens an editor for the given resource in the active workbench page and picks the editor id from
 * the resource's runtime class. A PartInitException is only logged, and run returns false whether
 * or not the editor opened.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenUpdateEditorAction implements IResourceActionDelegate {
	public OpenUpdateEditorAction() {
		super();
	}
	
	public boolean run(IResource resource) {
		Log.getLogger().trace();
		
		String editorID = getEditorID(resource);
		ResourceEditorInput input = new ResourceEditorInput(resource);
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorID);
		}
		catch (PartInitException e) {
			Log.getLogger().error(e.getMessage(), e);
        }

		return false;
	}
    
	/**
	 * Derives the editor id from the simple class name of the resource.
	 */
	private String getEditorID(IResource resource) {
    	Log.getLogger().trace();
		
    	String className = resource.getClass().getName();
    	
    	// The substring keeps the leading dot, so a resource class a.b.Foo yields
    	// com.sap.sdb.tools.ui.usermanagement.editors.FooEditor, and the package of the resource
    	// class is dropped.
    	return "com.sap.sdb.tools.ui.usermanagement.editors" + className.substring(className.lastIndexOf(".")) + "Editor";
    }
}
