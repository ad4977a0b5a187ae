/*
 * Folder node, with category 1200, that holds CurrentWorkItem links. Each link pairs an editor
 * part and a label with a resource, and findItem finds an item again by its resource's path.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWork;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;

import org.eclipse.ui.IEditorPart;

public class CurrentWork extends ResourceExtension implements ICurrentWork
{
	@SuppressWarnings("unused")
	public void open() 
	{}
	@SuppressWarnings("unused")
	public void close() 
	{}
	public String getIcon() 
	{
		return "res://obj16/doc_folder";
	}
	public int getCategory() 
	{
		return 1200;
	}
	public IResource findItem(IResource resource)
	{
		// Looks the child up by the given resource's path; resource must not be null.
		return getChild(resource.getPath());
	}
	public ICurrentWorkItem addItem(IEditorPart editorPart, IResource resource, String label) 
	{
		return (ICurrentWorkItem) addChild(new CurrentWorkItem(editorPart, resource, label));
	}
}
