/*
 * Link to a resource that also carries the editor part showing it and a display label. The label
 * can be changed later; the editor part is fixed at construction.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.internal.Link;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;

import org.eclipse.ui.IEditorPart;

public class CurrentWorkItem extends Link implements ICurrentWorkItem
{
	private IEditorPart editorPart;
	private String label = null;
	
	public CurrentWorkItem(IEditorPart editorPart, IResource resource, String label) 
	{
		super(resource);
		this.editorPart = editorPart;
		this.label = label;
	}

	public IEditorPart getEditorPart() {
		return this.editorPart;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
